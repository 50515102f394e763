/*
 * Holds the list of summary-page statistics records behind a virtual table and sorts it through
 * the base sortData each time a new list is set. The table configuration is installed separately
 * through setTableConfig, which fills the base controller's tableConfiguration field.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.server.statistics.summary.SummaryPageStatisticsRecord;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;

import java.util.List;

final class SummaryOverviewTableController extends VirtualTableController<SummaryPageStatisticsRecord> {
		
	private List<SummaryPageStatisticsRecord> data;

	public List<SummaryPageStatisticsRecord> getModelData() 
	{
		return  this.data;
	}
	
	public void setData(List<SummaryPageStatisticsRecord> data) {
		this.data = data;
		this.sortData();
	}
	
	public void setTableConfig(AutoAnalysisSummaryOverviewTableConfig config)
	{
		this.tableConfiguration = config;
	}
}
