package com.dynatrace.diagnostics.portlets.chart.swt.event;

import com.dynatrace.diagnostics.portlets.chart.core.Chart;

/**
 * Listener interface to listen for a zoom. 
 *
 */
public interface ChartZoomListener {

	/**
	 * Is called when a zoom on the chart occurs.
	 * 
	 * @param chart the chart
	 * @param pressedX the x coordinate where the zoom started
	 * @param releasedX the x coordinate where the zoom ended
	 * @param maxX the maximum x coordinate the other coordinates relate to
	 */
	void onZoom(Chart<?> chart, int pressedX, int releasedX, int maxX);
	
	/**
	 * Is called when the zoom on the chart has been reset.
	 * 
	 * @param chart the chart
	 */
	void onZoomReset(Chart<?> chart);

}
