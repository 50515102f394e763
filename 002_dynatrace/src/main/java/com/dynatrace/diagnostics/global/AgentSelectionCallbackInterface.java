package com.dynatrace.diagnostics.global;

import java.util.Set;

/**
 * Receives the agents the user selected, when they are asked for.
 */
public interface AgentSelectionCallbackInterface {

	void setAgentSelection(Set<AgentInfo> selection);
}
