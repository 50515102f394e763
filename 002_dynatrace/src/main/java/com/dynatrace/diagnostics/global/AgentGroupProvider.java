package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.MementoResolver;

/**
 * Resolves agent groups: by key id, by runtime id, or the group an agent is mapped to; and
 * takes in agent groups restored elsewhere.
 */
public interface AgentGroupProvider extends MementoResolver<AgentGroupConfig> {

	/**
	 * @return the agent group with the given key id, <code>null</code> if none
	 */
	AgentGroupReference getAgentGroup(String keyId);

	/**
	 * @return the agent group the agent with the given name on the given host is mapped to,
	 *         <code>null</code> if none
	 */
	AgentGroupReference getMatchingAgentGroup(String agentName, String hostName);

	/**
	 * @return the agent group with the given runtime id, <code>null</code> if none
	 */
	AgentGroupReference getAgentGroup(int runtimeId);

	/**
	 * Adds the agent group, or replaces the group of the same key id.
	 */
	void addOrReplace(AgentGroupReference agentGroup);
}
