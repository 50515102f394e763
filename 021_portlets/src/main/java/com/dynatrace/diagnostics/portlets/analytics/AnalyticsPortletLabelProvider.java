/*
 * Supplies table labels for analytics portlets by passing the table configuration from the data
 * provider's model config to TableConfigurationLabelProvider. The protected constructor needs that
 * config to be an AnalyticsDataModelConfig, or the cast throws.
 */
package com.dynatrace.diagnostics.portlets.analytics;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfigurationLabelProvider;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletDataProvider;

public class AnalyticsPortletLabelProvider extends TableConfigurationLabelProvider {

	public AnalyticsPortletLabelProvider() {
		super();
	}

	protected AnalyticsPortletLabelProvider(AnalyticsPortletDataProvider<?, ?, ?> dataProvider) {
		super(((AnalyticsDataModelConfig) dataProvider.getDataModelConfig()).getTableConfiguration());
	}
}
