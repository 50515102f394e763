package com.dynatrace.diagnostics.global;

/**
 * Resolves agent groups: by key id, or the group an agent is mapped to.
 */
public interface AgentGroupProvider {

	/**
	 * @return the agent group with the given key id, <code>null</code> if none
	 */
	AgentGroupReference getAgentGroup(String keyId);

	/**
	 * @return the agent group the agent with the given name on the given host is mapped to,
	 *         <code>null</code> if none
	 */
	AgentGroupReference getMatchingAgentGroup(String agentName, String hostName);
}
