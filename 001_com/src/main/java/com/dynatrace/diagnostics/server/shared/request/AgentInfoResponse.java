/*
 * Session-based response holding a set of AgentInfo objects. The set is null until setAgentInfos
 * stores the given set.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.global.AgentInfo;

import java.util.Set;

public class AgentInfoResponse extends InternalSessionBasedResponse {

	private Set<AgentInfo> agentInfos = null;

	public AgentInfoResponse(InternalRequestResponseIdentifier requestIdentifier) {
		super(requestIdentifier);
	}

	public Set<AgentInfo> getAgentInfos() {
		return agentInfos;
	}

	public void setAgentInfos(Set<AgentInfo> agentInfos) {
		this.agentInfos = agentInfos;
	}
}
