/*
 * Binds the analytics data model configuration to incident records; its only constructor passes
 * the given table configuration straight to the superclass.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

public class IncidentDataModelConfig extends
		AnalyticsDataModelConfig<IncidentRecord> {

	public IncidentDataModelConfig(
			TableConfiguration<IncidentRecord> tableConfiguration) {
		super(tableConfiguration);
	}

}
