package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.global.AgentInfo;

/**
 * Tree row of a single agent instance that shows the agent's columns and its performance
 * measurements.
 */
public final class AgentWithMeasurementsRecord {
	private AgentInfo agentInfo;

	public AgentWithMeasurementsRecord(AgentInfo agentInfo) {
		if (agentInfo == null) {
			throw new IllegalArgumentException();
		}
		this.agentInfo = agentInfo;
	}

	public AgentInfo getAgentInfo() {
		return agentInfo;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = super.equals(obj);
		
		// Two records are equal only if both are exactly this class and wrap equal agents.
		if (!equals && obj != null && AgentWithMeasurementsRecord.class.equals(obj.getClass())) {
			return ((AgentWithMeasurementsRecord) obj).agentInfo.equals(agentInfo);
		}
		
		return equals;
	}

	@Override
	public int hashCode() {
		return agentInfo.hashCode();
	}

	@Override
	public String toString() {
		return agentInfo.toString();
	}
}
