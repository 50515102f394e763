/*
 * Contract for fetching database agent configuration for a session, optionally limited to named
 * hosts, with local and remote implementations sharing one signature.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

import java.util.Collection;

public interface DbAgentsDataProvider extends RequestResponseHandlerAdapter {
	DbAgentDataResponseInfo getDbAgentsData(SessionReference sessionReference, Collection<String> collection);
	DbAgentDataResponseInfo getDbAgentsData(SessionReference sessionReference);
}
