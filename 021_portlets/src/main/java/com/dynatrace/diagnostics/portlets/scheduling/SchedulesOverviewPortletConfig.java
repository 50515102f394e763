/*
 * Portlet config for the schedules overview. It reports ContentType.Other and builds its summary
 * from the server summary of its source reference.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

public class SchedulesOverviewPortletConfig extends PortletConfig<SchedulesDataModelConfig> {
	public SchedulesOverviewPortletConfig(PortletTypeInterface type) {
		super(type);
	}

	public ContentType getContentType() {
		return ContentType.Other;
	}

	public String getSummary() {
		return getServerSummary(this.getSourceReference());
	}
}
