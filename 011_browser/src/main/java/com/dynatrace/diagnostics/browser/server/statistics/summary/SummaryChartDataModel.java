/*
 * Holds the series definitions and rows of a summary chart and precomputes one column total per
 * series.
 */
package com.dynatrace.diagnostics.browser.server.statistics.summary;

import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.List;

public class SummaryChartDataModel {
	
	public final List<SummaryChartDataModelSeries> series;
	public final List<SummaryChartDataModelRecord> rows;
	public final double[] total;
	
	public SummaryChartDataModel(List<SummaryChartDataModelSeries> series, List<SummaryChartDataModelRecord> rows) {
		this.series = series;
		this.rows = rows;
		// Totals are summed across rows once, at construction, and later changes to the lists do
		// not update them. Each row's values must have at least one entry per series. For rows
		// {1,2} and {3,4}, total is {4,6}.
		this.total = new double[series.size()];
		for (SummaryChartDataModelRecord row : rows) {
			for (int i=0; i<total.length; i++) {
				total[i] += row.values[i];
			}
		}
	}
	
	public String getSeriesName(int index) {
		return series.get(index).name;
	}
	
	public RgbColor getSeriesColor(int index) {
		return series.get(index).color;
	}
	
	public int getNumSeries() {
		return series.size();
	}

}
