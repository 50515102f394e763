/*
 * Callback for a chart double click, given the AWT mouse event and the matching JFreeChart event.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import java.awt.event.MouseEvent;

import org.jfree.chart.ChartMouseEvent;

public interface AWTChartMouseDoubleClickListener {

	public void mouseDoubleClicked(MouseEvent event, ChartMouseEvent chartMouseEvent);

}
