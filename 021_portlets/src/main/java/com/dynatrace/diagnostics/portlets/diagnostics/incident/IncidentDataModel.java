/*
 * Binds the analytics data model to incident records, adding no behaviour of its own.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

public class IncidentDataModel extends AnalyticsDataModel<IncidentRecord> {

}
