/*
 * A request carrying one agent and a boolean license flag, alongside the portlet id and custom
 * request id.
 */
package com.dynatrace.diagnostics.portlets.realtime.global.requests;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletRequest;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class AgentToggleLicenseActionRequest extends CustomPortletRequest {
	
	/**
	 * These fields are package-private. The flag defaults to false and the agent to null until the
	 * setters are called.
	 */
	boolean isLicenseOk;
	AgentInfo agentInfo;

	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	public void setAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
	}

	public boolean isLicenseOk() {
		return isLicenseOk;
	}

	public void setLicenseOk(boolean isLicenseOk) {
		this.isLicenseOk = isLicenseOk;
	}


	public AgentToggleLicenseActionRequest(UUID portletId,
			int customRequestId) {
		super(portletId, customRequestId);
	}
	
}
