/*
 * Pairs an event type with a map of agent group size details, grouped by a string key, and with an
 * optional internal system profile id. The map can be replaced after construction. Readers always
 * get a map back, even when none was set.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.AgentGroupReference;

import java.util.HashMap;
import java.util.Map;

/**
 * This holds information about how agent groups changed their member agent count.
 *
 */
public class AgentConnectionEventRecord extends EventRecord {
	private Map<String, Map<AgentGroupReference, AgentGroupSizeInfo>> connectionsPerAgentGroup = null;
	/**
	 * Stays -1 until setInternalSystemProfileId is called, so -1 means no profile id was assigned.
	 */
	private int internalSystemProfileId = -1;

	public AgentConnectionEventRecord(int eventType, Map<String, Map<AgentGroupReference, AgentGroupSizeInfo>> connectionsPerAgentGroup){
		this.eventType = eventType;
		this.connectionsPerAgentGroup = connectionsPerAgentGroup;
	}

	public void setConnectionsPerAgentGroup(Map<String, Map<AgentGroupReference, AgentGroupSizeInfo>> connectionsPerAgentGroup) {
		this.connectionsPerAgentGroup = connectionsPerAgentGroup;
	}

	public Map<String, Map<AgentGroupReference, AgentGroupSizeInfo>> getConnectionsPerAgentGroup() {
		// A null map yields a fresh empty map, so callers can iterate without a null check;
		// entries put into that returned empty map are not kept by the record.
		return connectionsPerAgentGroup != null ? connectionsPerAgentGroup : new HashMap<String, Map<AgentGroupReference,AgentGroupSizeInfo>>(0);
	}

	public void setInternalSystemProfileId(int internalSystemProfileId) {
		this.internalSystemProfileId = internalSystemProfileId;
	}

	public int getInternalSystemProfileId() {
		return internalSystemProfileId;
	}
}
