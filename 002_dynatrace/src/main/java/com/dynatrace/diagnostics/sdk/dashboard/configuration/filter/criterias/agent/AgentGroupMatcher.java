/*
 * Matches agents by group membership: a record counts only when its group's key id is in the
 * supplied set. A null record or a record without a group never matches.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;

import java.util.HashSet;

public final class AgentGroupMatcher extends AbstractAgentMatcher {

	private final HashSet<String> agentGroupIds;

	public AgentGroupMatcher(HashSet<String> agentGroupIds) {
		this.agentGroupIds = agentGroupIds;
	}

	@Override
	public boolean matches(AgentRecord agentRecord) {
		if (agentRecord == null || agentRecord.getAgentGroup() == null) {
			return false;
		}

		return agentGroupIds.contains(agentRecord.getAgentGroup().getKeyId());
	}

	@Override
	public boolean matches(AgentInfo agentInfo) {
		String agentGroupId = agentInfo.getAgentGroupId();

		// An AgentInfo is checked by its group id string, and a null id never matches.
		return agentGroupId != null && agentGroupIds.contains(agentGroupId);
	}

}
