package com.dynatrace.diagnostics.global;

/**
 * Something agents are assigned by: an agent mapping, or an agent group through its mappings.
 */
public interface AgentMatcher {

	/**
	 * How well an agent fits: not at all, by its instance name, or by instance name and host.
	 */
	public enum MatchLevel {
		none, instancename, instancenamehost
	}

	/**
	 * @param agentName the instance name of the agent
	 * @param hostName the host the agent runs on
	 * @return how well the agent fits
	 */
	MatchLevel match(String agentName, String hostName);
}
