package com.dynatrace.diagnostics.global;

/**
 * Names the process of an agent.
 */
public final class ProcessNameUtil {

	private ProcessNameUtil() {
	}

	/**
	 * The code holds no other name of an agent's process than the agent's own, so the process
	 * takes that.
	 */
	public static String convertAgentNameToProcessName(PersistedAgentInfo agentInfo) {
		return agentInfo.getName();
	}
}
