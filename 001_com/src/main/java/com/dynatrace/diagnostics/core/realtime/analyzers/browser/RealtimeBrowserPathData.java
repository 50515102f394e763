/*
 * Extends BasicBrowserPathData with an agent group key resolved once from the root path's tag
 * agent, and with a running minimum and maximum of the times passed to setFirst and setLast.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.browser;

import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;

public class RealtimeBrowserPathData extends BasicBrowserPathData {

	private final String agentGroupKey;

	/**
	 * getFirst returns Long.MAX_VALUE and getLast Long.MIN_VALUE until the setters are called.
	 */
	private long firstTime = Long.MAX_VALUE;
	private long lastTime = Long.MIN_VALUE;

	public RealtimeBrowserPathData(RootExecPath rootPathFill) {
		super(rootPathFill);
		agentGroupKey = resolveAgentGroupKey(rootPathFill);
	}

	private String resolveAgentGroupKey(RootExecPath rootPathFill) {
		// Falls back to ALL_AGENT_GROUPS when there is no tag agent or it has no group assigned.
		AgentGroupReference agentGroupRef = ClientServerConstants.ALL_AGENT_GROUPS;
		AgentRecord tagAgent = rootPathFill.getTagAgent();
		if (tagAgent != null && tagAgent.getAgentGroup() != null) {
			// first check if agentGroup is assigned to the agent
			agentGroupRef = tagAgent.getAgentGroup();
		}
		return agentGroupRef.getKeyId();
	}

	public void setFirst(long value) {
		firstTime = Math.min(firstTime, value);
	}

	public void setLast(long value) {
		lastTime = Math.max(lastTime, value);
	}

	public String getAgentGroupName() {
		// Returns the key id resolved in the constructor, not a display name.
		return agentGroupKey;
	}

	public long getFirst() {
		return firstTime;
	}

	public long getLast() {
		return lastTime;
	}
}
