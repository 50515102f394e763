/*
 * Groups agent records by a measure key built from each agent's group, name and host name,
 * collecting the agents for one key into a list.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.global.AgentRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//this class acts as a struct for keeping various group values
public class AgentGroupSizeInfo {
	private Map<MeasureKey, List<AgentRecord>> agentsByKey = new HashMap<MeasureKey, List<AgentRecord>>();

	/**
	 * Returns the live map rather than a copy, so changes made by callers affect this instance.
	 */
	public Map<MeasureKey, List<AgentRecord>> getAgentsInGroup() {
		return agentsByKey;
	}

	public void addAgentRecord(AgentRecord agent) {
		// The other key fields are fixed values, so the key varies only with the agent's group,
		// name and host name.
		MeasureKey key = new MeasureKey(agent.getAgentGroup(), agent.getName(), agent.getHostName(), "", "<all-applications>", null, null);
		addRecordToMap(key, agentsByKey, agent);
	}

	private static void addRecordToMap(MeasureKey measureKey, Map<MeasureKey, List<AgentRecord>> agentsByKey, AgentRecord agent) {
		List<AgentRecord> list = agentsByKey.get(measureKey);
		// The list is created on the first agent for a key; adding the same record again appends
		// it a second time.
		if (list == null) {
			list = new ArrayList<AgentRecord>();
			agentsByKey.put(measureKey, list);
		}
		list.add(agent);
	}
}
