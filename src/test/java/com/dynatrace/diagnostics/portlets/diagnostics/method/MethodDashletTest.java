/*
 * Checks two things a Methods dashlet's data provider does. Its sorter takes the sort column from
 * the table configuration once it is told to read it, and its refresh request carries the
 * timeframe of the dashlet's own filter. The dashlet type is looked up in the registry by its id,
 * and each provider is made from a new portlet configuration.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.method;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.TimeframeFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;

import org.junit.jupiter.api.Test;

/**
 * A Methods dashlet hands the sort of a clicked column header to its data provider's sorter, and a
 * timeframe set in its own filter goes into its analysis request.
 */
class MethodDashletTest {

	private final PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.Method");

	@Test
	void sortedColumnIsHandedToTheSorter() throws Exception {
		// No dashboard is set up here; only the table configuration of the provider's data model
		// is used.
		MethodDataProvider dataProvider = (MethodDataProvider) type.createDataProvider(type.createPortletConfig());
		TableConfiguration<?> table = dataProvider.getDataModelConfig().getTableConfiguration();
		table.setTableSorting(MethodTableConfig.COLUMN_COUNT, SortDirection.Down);
		// as the methods table does after a click on its Count header
		dataProvider.getDataModelSorter().setSortParameters(table);
		// After reading the table's sorting, the sorter should report the Count column.
		assertEquals(MethodTableConfig.COLUMN_COUNT, dataProvider.getDataModelSorter().getColumnIndex());
	}

	@Test
	void dashletTimeframeGoesIntoTheAnalysis() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setDataSource(LocalSourceReference.getInstance(), new StoredSessionReference("shop/checkout.session"));
		PortletConfig<?> dashlet = type.createPortletConfig();
		dashboard.addPortletConfig(dashlet);
		MethodDataProvider dataProvider = (MethodDataProvider) type.createDataProvider(dashlet);
		// Turning off inheritance of the timeframe criterion makes the dashlet's own criterion,
		// set next, the one the request is expected to carry instead of the dashboard's.
		dashlet.getFilterConfig().setInheritedCriterion(TimeframeFilterCriterion.class, false);
		dashlet.getFilterConfig().getCriterion(TimeframeFilterCriterion.class).setTimeframe(Timeframes.LAST_30_MIN);

		// The event carries no session reference; the dashboard's stored session stays the data
		// source.
		PortletRequestEvent refresh = new PortletRequestEvent(dataProvider, type, dashlet.getName(), null, null);
		dataProvider.createRefreshRequest(refresh);
		// The filter was changed after the provider was made, so the provider is expected to read
		// it when it builds the request.
		assertEquals(Timeframes.LAST_30_MIN, ((AnalyzerRequest) refresh.getPortletRequest()).getFilter().getTimeframe());
	}
}
