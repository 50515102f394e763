package com.dynatrace.diagnostics.portlets.chart.part;

import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

/**
 * 
 * Fired on double click events over charts, including their legend items.
 * 
 */
public interface ChartDoubleClickListener {

	/**
	 * Called with the series resolved from a double click.
	 * 
	 * @param series
	 */
	void doubleClicked(ChartSeries series);
}
// public interface ChartDoubleClickListener
