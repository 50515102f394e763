/*
 * Analytics data model over AgentInfo rows that also carries a PerformanceMeasurementMap, which
 * stays null until the setter is called.
 */
package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

public class AgentModel extends AnalyticsDataModel<AgentInfo> {

	private PerformanceMeasurementMap performanceMeasureMap;

	public void setPerformanceMeasureMap(PerformanceMeasurementMap performanceMeasureMap) {
		this.performanceMeasureMap = performanceMeasureMap;
	}
	
	public PerformanceMeasurementMap getPerformanceMeasureMap() {
		return performanceMeasureMap;
	}
}
