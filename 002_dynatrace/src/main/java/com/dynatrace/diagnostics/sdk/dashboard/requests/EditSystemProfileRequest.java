package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

/**
 * Asks the client to open the settings of the session's system profile, at an agent group, a
 * configuration or the incident rules when named.
 */
public class EditSystemProfileRequest extends InteractiveSessionBasedRequest {

	private String agentGroupName;
	private String configurationName;
	private boolean showIncidentRules;

	public EditSystemProfileRequest(UUID portletId) {
		super(portletId, InteractiveRequestResponseIdentifier.EditSystemProfile);
	}

	public String getAgentGroupName() {
		return agentGroupName;
	}

	public void setAgentGroupName(String agentGroupName) {
		this.agentGroupName = agentGroupName;
	}

	public String getConfigurationName() {
		return configurationName;
	}

	public void setConfigurationName(String configurationName) {
		this.configurationName = configurationName;
	}

	public boolean isShowIncidentRules() {
		return showIncidentRules;
	}

	public void setShowIncidentRules(boolean showIncidentRules) {
		this.showIncidentRules = showIncidentRules;
	}
}
