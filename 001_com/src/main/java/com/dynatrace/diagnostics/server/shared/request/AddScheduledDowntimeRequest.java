/*
 * Portlet request with its identifier fixed to AddScheduledDowntime. It carries an incident rule
 * map, an incident configuration reference key id and an infrastructure flag. Each is set after
 * construction.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.IncidentRuleMap;

import java.util.UUID;

public class AddScheduledDowntimeRequest extends InteractivePortletRequest {

	/**
	 * Both object fields stay null until their setters run.
	 */
	private IncidentRuleMap incidentRuleMap;
	private String incidentConfigReferenceKeyId;
	/**
	 * False unless setInfrastructure(true) is called.
	 */
	private boolean infrastructure;

	public AddScheduledDowntimeRequest(UUID portletId) {
		super(portletId, InteractiveRequestResponseIdentifier.AddScheduledDowntime);
	}

	public void setIncidentRuleMap(IncidentRuleMap incidentRulemap) {
		this.incidentRuleMap = incidentRulemap;
	}

	public IncidentRuleMap getIncidentRuleMap() {
		return incidentRuleMap;
	}

	public void setIncidentConfigReferenceKeyId(String incidentConfigRefKeyId) {
		this.incidentConfigReferenceKeyId = incidentConfigRefKeyId;
	}

	public String getIncidentConfigReferenceKeyId() {
		return incidentConfigReferenceKeyId;
	}

	public boolean isInfrastructure() {
		return infrastructure;
	}
	
	public void setInfrastructure(boolean flag) {
		infrastructure = flag;
	}
}
