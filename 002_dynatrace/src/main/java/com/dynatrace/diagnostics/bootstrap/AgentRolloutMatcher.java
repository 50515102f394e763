package com.dynatrace.diagnostics.bootstrap;

/**
 * This interface is the definition of an agent rollout matcher.
 */
public interface AgentRolloutMatcher {
	
	/**
	 * Decides whether the given agent matches the given fixpack's rollout.
	 */
	boolean isMatching(final LocalFixpackInfo fixpackMatchDesc, final AgentMatchDesc agentMatchDesc);
	
}
