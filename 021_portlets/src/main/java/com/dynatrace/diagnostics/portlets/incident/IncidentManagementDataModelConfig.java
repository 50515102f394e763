/*
 * Wraps a table configuration of incident management records as the analytics data model
 * configuration, handing it straight to the base class.
 */
package com.dynatrace.diagnostics.portlets.incident;

import com.dynatrace.diagnostics.core.incidents.IncidentManagementRecord;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;

/**
 * 
 * a concrete implementation of AnalyticsDataModelConfig
 * 
 */
public class IncidentManagementDataModelConfig extends AnalyticsDataModelConfig<IncidentManagementRecord> {

	/**
	 * IncidentManagementDataProvider creates this with a new IncidentManagementTableConfig, and
	 * the sorter later casts the table configuration back to that type.
	 */
	public IncidentManagementDataModelConfig(TableConfiguration<IncidentManagementRecord> tableConfiguration) {
		super(tableConfiguration);
	}

}
