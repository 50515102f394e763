/*
 * Supplies the agents of a session, and a flag decides whether disconnected agents are included;
 * it also extends a request/response handler adapter type.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

import java.util.List;

public interface AgentInfoProvider extends RequestResponseHandlerAdapter {

	public abstract List<AgentInfo> getAgents(SessionReference session, boolean includeDisconnectedAgents);
}
