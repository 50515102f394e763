package com.dynatrace.diagnostics.sdk.analytics;

import java.util.Collection;

/**
 * A group of agents.
 */
public interface AgentGroupReferenceInterface {

	Collection<? extends AgentReferenceInterface> getAgents();
}
