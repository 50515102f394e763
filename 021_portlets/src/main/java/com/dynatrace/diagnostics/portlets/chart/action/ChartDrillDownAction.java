/*
 * Drill-down variant that opens the target portlet preloaded with a copy of this chart, limited to
 * the selected series. It reuses the base class's filter building and only fills in the request's
 * initial data. That data is a modified clone of the data model's chart configuration.
 */
package com.dynatrace.diagnostics.portlets.chart.action;

import com.dynatrace.diagnostics.portlets.chart.ChartPortletDataProvider;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.AddPortletToDashboardRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ChartDrillDownAction extends DrillDownAction {

	private SelectionAware selectionAware;

	public ChartDrillDownAction(PortletTypeInterface portletType, ChartPortletDataProvider dataProvider,
			SessionReference sessionReference, SelectionAware selectionAware) {
		super(portletType, dataProvider, sessionReference);

		this.selectionAware = selectionAware;

	}

	@Override
	protected void applyInitialData(AddPortletToDashboardRequest request) {
		List<UUID> selection = selectionAware.getSelection();
		ChartConfiguration chartConfiguration = dataProvider.getDataModelConfig().getChartConfiguration();
		ChartConfiguration clone = new ChartConfiguration();
		// The edits below go to this new object rather than to the data model's configuration.
		// Titles are cleared and hidden, and the chart type is forced to a line chart.
		clone.copyStateFrom(chartConfiguration);
		clone.setXAxisTitle(null);
		clone.setYAxisTitle(null);
		clone.setShowXAxisTitle(false);
		clone.setShowYAxisTitle(false);
		clone.setChartType(ChartTypes.LINE_CHART);
		List<ChartSourceConfiguration> chartSourceConfigurations = clone.getChartSourceConfigurations().getOrderedByPosition();
		Iterator<ChartSourceConfiguration> it = chartSourceConfigurations.iterator();
		while (it.hasNext()) {
			ChartSourceConfiguration chartSourceConfiguration = it.next();
			// Sources whose UUID is not in the selection are removed through the iterator, which
			// avoids a ConcurrentModificationException. Every entry visited, kept or not, is
			// marked non-dynamic.
			if (!selection.contains(chartSourceConfiguration.getUuid())) {
				it.remove();
			}
			chartSourceConfiguration.setDynamic(false);
		}

		// The modified clone is sent as the only element of the initial data.
		Object[] initialData = new Object[] { clone };
		request.setInitialData(initialData);
	}

}
