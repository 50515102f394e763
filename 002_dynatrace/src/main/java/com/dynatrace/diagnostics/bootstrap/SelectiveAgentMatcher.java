package com.dynatrace.diagnostics.bootstrap;

/**
 * Interface defining behavior for selectively matching agents.
 */

public interface SelectiveAgentMatcher {

	/**
	 * Returns true when the agent described by matchDesc is selected.
	 */
	boolean isMatchingAgent(ExtendedAgentMatchDesc matchDesc);

}
