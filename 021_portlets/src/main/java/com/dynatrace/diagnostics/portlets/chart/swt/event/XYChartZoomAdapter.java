/*
 * Converts a zoom given in pixel positions into domain-axis values for XY charts and passes them
 * to an overridable onZoom(chart, long, long). Plots that are not XY are ignored, and the reset
 * callback does nothing.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import com.dynatrace.diagnostics.portlets.chart.core.Chart;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;

public class XYChartZoomAdapter implements ChartZoomListener {

	@Override
	public void onZoom(Chart<?> chart, int pressedX, int releasedX, int maxX) {
		JFreeChart jfreeChart = chart.getJayFreeChart();
		Plot plot = jfreeChart.getPlot();
		if (plot instanceof XYPlot) {
			XYPlot xyPlot = (XYPlot) plot;
			ValueAxis domainAxis = xyPlot.getDomainAxis();
			double startTime = domainAxis.getLowerBound();
			double endTime = domainAxis.getUpperBound();
			// Example: bounds 1000 to 2000 with maxX 100 give 10 units per pixel, so pressedX 20
			// and releasedX 50 map to 1200 and 1500; the cast to long drops any fraction.
			double interval = (endTime - startTime) / maxX;
			
			long zoomedStartTime = (long) (startTime + interval * pressedX);
			long zoomedEndTime = (long) (startTime + interval * releasedX);

			onZoom(chart, zoomedStartTime, zoomedEndTime);
		}
	}
	
	/**
	 * Subclass hook that receives the converted axis values; it is empty by default.
	 */
	public void onZoom(Chart<?> chart, long startXValue, long endXValue) {};

	@Override
	public void onZoomReset(Chart<?> chart) {}
	
}
