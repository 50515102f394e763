/*
 * Callback for AWT-side click, press, release, enter and exit on a chart. Each method gets the raw
 * AWT mouse event paired with the JFreeChart event that describes the chart and the entity under
 * the pointer.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import java.awt.event.MouseEvent;

import org.jfree.chart.ChartMouseEvent;

public interface AWTChartMouseListener {
	public abstract void mouseClicked(MouseEvent event, ChartMouseEvent chartMouseEvent);
	public abstract void mousePressed(MouseEvent event, ChartMouseEvent chartMouseEvent);
	public abstract void mouseReleased(MouseEvent event, ChartMouseEvent chartMouseEvent);
	public abstract void mouseEntered(MouseEvent event, ChartMouseEvent chartMouseEvent);
	public abstract void mouseExited(MouseEvent event, ChartMouseEvent chartMouseEvent);
}
