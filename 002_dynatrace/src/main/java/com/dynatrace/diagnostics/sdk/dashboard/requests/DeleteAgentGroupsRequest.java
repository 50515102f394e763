package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Asks the client to delete agent groups, by the session (system profile) they belong to.
 */
public class DeleteAgentGroupsRequest extends InteractivePortletRequest {

	private Map<SessionReference, List<String>> agentGroupIds;

	public DeleteAgentGroupsRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		super(portletId, identifier);
	}

	public Map<SessionReference, List<String>> getAgentGroupIds() {
		return agentGroupIds;
	}

	public void setAgentGroupIds(Map<SessionReference, List<String>> agentGroupIds) {
		this.agentGroupIds = agentGroupIds;
	}
}
