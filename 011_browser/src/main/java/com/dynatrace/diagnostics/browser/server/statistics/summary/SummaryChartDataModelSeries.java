/*
 * Describes one chart series by name, tooltip and colour, which SummaryChartDataModel reads by
 * series index.
 */
package com.dynatrace.diagnostics.browser.server.statistics.summary;

import com.dynatrace.diagnostics.util.ui.RgbColor;

public class SummaryChartDataModelSeries {
	
	public final String name;
	public final RgbColor color;
	public final String tooltip;
	
	public SummaryChartDataModelSeries(String name, String tooltip, RgbColor color) {
		this.name = name;
		this.tooltip = tooltip;
		this.color = color;
	}
	
	/**
	 * Factory equivalent to the constructor, taking name, tooltip and colour in the same order.
	 */
	public static SummaryChartDataModelSeries create(String name, String tooltip, RgbColor color) {
		return new SummaryChartDataModelSeries(name, tooltip, color);
	}

}
