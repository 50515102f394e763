package com.dynatrace.diagnostics.cmd.migration.config;

/**
 * FIXME UNUSED - only as sketch 
 * 
 * Special rule for updating the agentres.jar file. will have to extract,
 * modify, reassemble the agentres. should this rule set once a certain version
 * is present in target, then ignore its inclusion/exclusion rules again? (now
 * duplicates entry for agentres modification...)
 * 
 */
public class AgentResRule {

	/**
	 * Only instance; the private constructor prevents any other.
	 */
	private static final AgentResRule RULE = new AgentResRule();
	
	private AgentResRule() {
	}
	
	public static AgentResRule get() {
		return RULE;
	}

}
