package com.dynatrace.diagnostics.global;

/**
 * Why an agent's connection ended, as far as it is known.
 */
public enum AgentDisconnectState {
	/** not known, or the agent is connected */
	UNKNOWN,
	/** the connection broke without the agent saying so */
	UNEXPECTED,
	/** the agent disconnected to connect again */
	FOR_RECONNECT
}
