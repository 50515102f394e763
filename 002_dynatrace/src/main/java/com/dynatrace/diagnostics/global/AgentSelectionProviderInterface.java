package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A view in which the user selects agents.
 */
public interface AgentSelectionProviderInterface {

	/** Hands the selected agents to the callback. */
	void requestSelectedAgents(AgentSelectionCallbackInterface callback);

	/** The live sessions of the selected agents. */
	SessionReference[] getSelectedAgentSessionReferences();
}
