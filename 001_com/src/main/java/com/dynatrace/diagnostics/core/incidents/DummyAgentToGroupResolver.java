/*
 * Resolves every agent to one fixed group created from the constructor's name, ignoring both the
 * host and the agent name.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.global.AgentGroupReference;

public class DummyAgentToGroupResolver implements AgentToGroupResolver {

	private final AgentGroupReference agentGroup;

	public DummyAgentToGroupResolver(String groupName) {
		this.agentGroup = new AgentGroupReference(groupName);
	}

	@Override
	public AgentGroupReference findAgentGroupFor(String host, String name) {
		return agentGroup;
	}
}
