/*
 * Carries the configurations the client is asked to delete, grouped by the session they belong to;
 * the map is set after construction.
 */
package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Asks the client to delete configurations, by the session (system profile) they belong to.
 */
public class DeleteConfigurationsRequest extends InteractivePortletRequest {

	/**
	 * Maps each session to the ids of its configurations. It stays null until the setter is
	 * called, and the setter stores the caller's map itself, so the caller's later changes show
	 * through.
	 */
	private Map<SessionReference, List<String>> configurationIds;

	public DeleteConfigurationsRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		super(portletId, identifier);
	}

	public Map<SessionReference, List<String>> getConfigurationIds() {
		return configurationIds;
	}

	public void setConfigurationIds(Map<SessionReference, List<String>> configurationIds) {
		this.configurationIds = configurationIds;
	}
}
