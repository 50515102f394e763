package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * Implemented by event records that can be assigned to a tagged path of an agent.
 *
 */
public interface ExecPathIdentifyable {
	/**
	 * A tag ID identifies a path only together with the agent ID.
	 */
	int getTagId();
	int getAgentId();
}
