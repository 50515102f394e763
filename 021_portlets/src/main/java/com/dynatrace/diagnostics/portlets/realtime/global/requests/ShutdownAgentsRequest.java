/*
 * A request carrying the agents to shut down, alongside the portlet id and custom request id.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.requests;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.UUID;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ShutdownAgentsRequest extends CustomPortletRequest {
	
	/**
	 * Unlike the response collections, this has no default and is null until setAgentInfos is
	 * called. The setter stores the given collection itself.
	 */
	private Collection<AgentInfo> agentInfos;

	public ShutdownAgentsRequest(UUID portletId, int customRequestId) {
		super(portletId, customRequestId);
	}
	
	public void setAgentInfos(Collection<AgentInfo> agentInfos) {
		this.agentInfos = agentInfos;
	}
	
	public Collection<AgentInfo> getAgentInfos() {
		return agentInfos;
	}

}
