package com.dynatrace.diagnostics.global;

/**
 * The agent instance name and host an agent mapping matches, e.g. to ask the server for the
 * classes the agents of a mapping have loaded.
 */
public class AgentMatching {

	private final String agentName;
	private final String host;

	/** Matches no agent. */
	public AgentMatching() {
		this(null, null);
	}

	public AgentMatching(String agentName, String host) {
		this.agentName = agentName;
		this.host = host;
	}

	public String getAgentName() {
		return agentName;
	}

	public String getHost() {
		return host;
	}
}
