package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.global.AgentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree row that groups the instances of one agent name on one host and collector. It shows the
 * agent name, and the agent's measurements keyed by agent name and collector instance name.
 */
public final class AgentAggregationRecord {
	private String agentName;
	private String host;
	private int collectorId;
	private String collectorInstanceName;
	/**
	 * Instance names in the order the agents were added; not part of equals or hashCode.
	 */
	private final List<String> agentInstances = new ArrayList<String>();

	public AgentAggregationRecord(String agentName, String host, int collectorId, String collectorInstanceName) {
		if (agentName == null) {
			throw new IllegalArgumentException();
		}
		this.agentName = agentName;
		this.host = host;
		this.collectorId = collectorId;
		this.collectorInstanceName = collectorInstanceName;
	}

	public void addAgentInstance(AgentInfo agentInfo) {
		agentInstances.add(agentInfo.getInstanceName());
	}

	public List<String> getAgentInstances() {
		return agentInstances;
	}

	public String getAgentName() {
		return agentName;
	}

	public String getCollectorInstanceName() {
		return collectorInstanceName;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = super.equals(obj);
		
		// Two records are equal only if both are exactly this class and name the same agent on
		// the same host and collector.
		if (!equals && obj != null && AgentAggregationRecord.class.equals(obj.getClass())) {
			AgentAggregationRecord other = (AgentAggregationRecord) obj;
			return other.agentName.equals(agentName) && other.collectorId == collectorId
					&& (host == null ? other.host == null : host.equals(other.host));
		}
		
		return equals;
	}

	@Override
	public int hashCode() {
		return agentName.hashCode() * 31 + collectorId;
	}

	@Override
	public String toString() {
		return agentName;
	}
}
