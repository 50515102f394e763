/*
 * Plain holder of an agent and an integer browse mode. It has no serialization annotation and no
 * base request class.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.global.AgentInfo;

public class MetricBrowseRequest {
	private AgentInfo agentInfo;

	/**
	 * Defaults to 0 until set.
	 */
	private int browseMode;

	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	public void setAgentInfo(AgentInfo agentInfo) {
		this.agentInfo = agentInfo;
	}

	public int getBrowseMode() {
		return browseMode;
	}

	public void setBrowseMode(int browseMode) {
		this.browseMode = browseMode;
	}
}
