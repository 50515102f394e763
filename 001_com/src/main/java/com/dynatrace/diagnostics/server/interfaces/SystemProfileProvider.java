/*
 * Gives read access to the ApplicationConfig system profile that belongs to a session reference.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

public interface SystemProfileProvider extends RequestResponseHandlerAdapter {

	public abstract ApplicationConfig getSystemProfile(SessionReference ref);
	
}
