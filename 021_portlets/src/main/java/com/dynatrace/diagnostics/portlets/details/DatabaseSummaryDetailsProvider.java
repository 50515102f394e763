/*
 * Decides whether the "Preparations" column is hidden in a database record's details. It is shown
 * only when the portlet's analyzer grouping is by SQL statement; every other column follows the
 * base rule.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.analytics.DatabaseAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.DatabaseAnalyzerParameters.GroupingType;
import com.dynatrace.diagnostics.core.analytics.DatabaseRecord;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

public class DatabaseSummaryDetailsProvider extends SummaryDetailsProvider<DatabaseRecord> {

	@Override
	protected boolean hideColumnInDetails(final String column, final DatabaseRecord entry) {
		if (column != null && column.equals("Preparations")) {
			// Defaults to SQL statement grouping, so with no viewer, no portlet config or no
			// parameters the column stays visible.
			GroupingType grouping = GroupingType.sqlstatement;
			if (getViewer() != null && getViewer().getPortletConfig() != null) {
				@SuppressWarnings("unchecked")
				AnalyticsPortletConfig<?, ?> portletConfig = (AnalyticsPortletConfig<?, ?>) getViewer().getPortletConfig();
				DatabaseAnalyzerParameters parameters = (DatabaseAnalyzerParameters) portletConfig.getAnalyzerParameters();
				if (parameters != null) {
					grouping = parameters.getGrouping();
				}
			}
			if (grouping == GroupingType.sqlstatement) {
				return false;
			}
			return true;
		}
		return super.hideColumnInDetails(column, entry);
	}
}
