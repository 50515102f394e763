/*
 * A request carrying a single agent alongside the portlet id and custom request id.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.requests;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MethodModelRequest extends CustomPortletRequest {
	/**
	 * The constructor does not set this, so a request sent without calling setAgentInfo carries
	 * null.
	 */
	private AgentInfo agentInfo;
	
	public MethodModelRequest(UUID portletId, int customRequestId) {
		super(portletId, customRequestId);
	}
	
	public void setAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
	}
	
	public AgentInfo getAgentInfo() {
		return agentInfo;
	}
}
