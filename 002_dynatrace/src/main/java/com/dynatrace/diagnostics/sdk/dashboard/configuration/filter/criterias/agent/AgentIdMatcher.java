/*
 * Matches agents whose numeric id equals any entry of the supplied array. Both overloads scan
 * linearly, so duplicate ids are harmless and an empty array matches nothing.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.AgentRecord;

public final class AgentIdMatcher extends AbstractAgentMatcher {

	private final int[] agentIds;

	public AgentIdMatcher(int[] agentIds) {
		this.agentIds = agentIds;
	}

	@Override
	public boolean matches(AgentRecord agent) {
		if (agent == null) {
			return false;
		}

		for (int i = 0; i < agentIds.length; i++) {
			if (agent.getId() == agentIds[i]) {
				return true;
			}
		}

		return false;
	}
	
	@Override
	public boolean matches(AgentInfo agent) {
		if (agent == null) {
			return false;
		}

		for (int i = 0; i < agentIds.length; i++) {
			if (agent.getAgentId() == agentIds[i]) {
				return true;
			}
		}

		return false;
	}
}
