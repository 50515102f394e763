package com.dynatrace.diagnostics.portlets.chart.part;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

/**
 * This listener has the responsibility to fire zoom events
 * 
 * @see ChartContainer
 */
public interface ChartContainerZoomListener {
	
	/**
	 * Informs the registered listeners, that the zoom has been triggered.
	 * @param newTimeFrame
	 */
	public void onZoom(LocationIndependentTimeframe newTimeFrame);
	
	/**
	 * Informs the registered listeners, that the zoom has been reset.
	 * @param serverTimeStamp
	 */
	public void onZoomReset(long serverTimeStamp);
	
}
// public interface ChartContainerZoomListener
