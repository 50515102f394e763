/*
 * Callback for AWT drag and move over a chart, pairing each raw mouse event with its JFreeChart
 * event.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import java.awt.event.MouseEvent;

import org.jfree.chart.ChartMouseEvent;

public interface AWTChartMouseMotionListener {
	public abstract void mouseDragged(MouseEvent event, ChartMouseEvent chartMouseEvent);
	public abstract void mouseMoved(MouseEvent event, ChartMouseEvent chartMouseEvent);
}
