/*
 * Pairs an arbitrary data object with the numeric values of one chart row, indexed by series.
 */
package com.dynatrace.diagnostics.browser.server.statistics.summary;

public class SummaryChartDataModelRecord {
	
	public final Object data;
	public final double[] values;
	
	public SummaryChartDataModelRecord(Object data, double[] values) {
		this.data = data;
		this.values = values;
	}

}
