/*
 * Holds the incident rows for the chart portlet together with the chart dataset. It applies table
 * filters by handing them to each row rather than by dropping rows, so the filtered list keeps
 * every source row and only each row's own filter state changes.
 */
package com.dynatrace.diagnostics.portlets.chart.incident;

import com.dynatrace.diagnostics.portlets.chart.dataset.IncidentChartDataset;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.Filter;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.util.ArrayList;

public class IncidentChartDataModel extends AnalyticsDataModel<IncidentTableRow> {

	private IncidentChartDataset dataset;

	public void setDataset(IncidentChartDataset dataset) {
		this.dataset = dataset;
	}

	public IncidentChartDataset getDataset() {
		return dataset;
	}

	public void filter(TableConfiguration<?> tableConfiguration, Filter filter) {
		// When there is no table configuration or no source data, the filter is reset instead of
		// applied.
		if (tableConfiguration == null || getSourceData().isEmpty()) {
			clearFilter();
		} else {
			ArrayList<IncidentTableRow> filteredData = new ArrayList<IncidentTableRow>();
			for (IncidentTableRow data : getSourceData()) {
				filteredData.add(data);
				data.applyFilter(tableConfiguration, filter);
			}
			setFilteredData(filteredData);
		}
	}

	@Override
	public void clearFilter() {
		super.clearFilter();
		for (IncidentTableRow data : getSourceData()) {
			data.clearFilter();
		}
	}

}
