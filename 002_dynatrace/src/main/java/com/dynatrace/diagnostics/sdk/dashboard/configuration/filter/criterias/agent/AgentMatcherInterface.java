package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;

/**
 * <p>
 * Matcher interface used to check if agent matches contained names.
 * </p>
 */
public interface AgentMatcherInterface {

	/**
	 * <p>
	 * Returns if the given agent matches the filter.
	 * </p>
	 */
	boolean matches(AgentRecord agent);

	/**
	 * <p>Returns true if any agent in the provided array matches the filter.</p>
	 */
	boolean matches(AgentRecord[] agents);

	/**
	 * <p>Returns true if any agent in the provided list matches the filter.</p>
	 */
	boolean matches(Iterable<AgentRecord> agents);

	/**
	 * Same single-agent check for an AgentInfo. The implementations here return false for a null
	 * agent.
	 */
	boolean matches(AgentInfo agentInfo);

}
