package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

/**
 * a concrete, non-abstract IncidentManagementDataModel
 * 
 */
public class IncidentManagementDataModel extends AnalyticsDataModel<IncidentManagementRecord> {

}
