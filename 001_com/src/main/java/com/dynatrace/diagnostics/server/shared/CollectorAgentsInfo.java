/*
 * Pairs a collector with a growing list of its agents, which is filled one at a time through
 * addAgentInfo.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Client-side representation of a collector and it's agents.
 * NOTE: this is not a StatefulObject!
 */
public class CollectorAgentsInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so after Java deserialization this is null and only the agent list survives.
	 */
	private transient CollectorInfo collectorInfo = null;
	private ArrayList<AgentInfo> agentInfos = null;
	
	
	public CollectorAgentsInfo(CollectorInfo collectorInfo) {
		super();
		this.collectorInfo = collectorInfo;
		this.agentInfos = new ArrayList<AgentInfo>(0);
	}
	
	
	public CollectorInfo getCollectorInfo() {
		return collectorInfo;
	}
	
	/**
	 * Returns the live list, so changes made by callers show up here.
	 */
	public List<AgentInfo> getAgentInfos() {
		return agentInfos;
	}
	
	public void addAgentInfo(AgentInfo info) {
		this.agentInfos.add(info);
	}
}
