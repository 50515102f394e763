package com.dynatrace.diagnostics.bootstrap;

/**
 * The rollout setting that holds for all agents.
 */
public interface GlobalRolloutSetting {

	/**
	 * @return whether agents are updated to a new fixpack automatically
	 */
	boolean isAutomaticAgentUpdateEnabled();
}
