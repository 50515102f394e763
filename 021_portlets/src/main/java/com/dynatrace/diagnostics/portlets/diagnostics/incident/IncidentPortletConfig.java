/*
 * Configures the incident portlet as incident-based content. Whenever the diagnose timeframe
 * changes, it sets the automatic summary text from the session type and the stored start and end
 * times.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

public class IncidentPortletConfig extends AnalyticsPortletConfig<IncidentRecord, IncidentDataModelConfig> {

	public IncidentPortletConfig(PortletTypeInterface type) {
		super(type);
	}

	@Override
	public ContentType getContentType() {
		return ContentType.IncidentBased;
	}

	@Override
	protected void diagnoseTimeframeUpdated() {
		String result = null;

		SessionReference sessionReference = getSessionReference();
		long startTime = getDiagnoseTimeframeStart();
		long endTime = getDiagnoseTimeframeEnd();

		// Live sessions always read last 15 Minutes, whatever the stored times; otherwise both
		// times must be non-negative to be formatted, so a start of -1 gives All Incidents.
		if ((sessionReference != null) && (sessionReference.getType() == SessionType.live)) {
			result = "Incidents of last 15 Minutes";
		} else if ((startTime >= 0) && (endTime >= 0)) {
			result = "Incidents " + getTimeframeFilterCriterion().createTimeDescriptionText(startTime, endTime);
		} else {
			result = "All Incidents";
		}

		setAutoTimeframeSummary(result);
	}

}
