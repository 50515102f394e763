package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How placing the sensors without restart went: the result of each agent by its name, or that
 * the placement was canceled (then the agents' results are not known).
 */
public class HotSensorPlacementResult {

	private final Map<String, HotSensorPlacementAgentResult> agentSensorPlacementResults = new LinkedHashMap<String, HotSensorPlacementAgentResult>();
	private boolean canceled;

	public Map<String, HotSensorPlacementAgentResult> getAgentSensorPlacementResults() {
		return agentSensorPlacementResults;
	}

	public void setCanceled() {
		this.canceled = true;
	}

	public boolean hasBeenCanceled() {
		return canceled;
	}
}
