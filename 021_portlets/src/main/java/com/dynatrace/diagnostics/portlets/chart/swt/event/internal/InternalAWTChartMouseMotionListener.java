/*
 * Relays AWT chart mouse-motion events to one SWT widget through InternalSWTNotificationRunnable,
 * which posts each one asynchronously to the widget's display.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event.internal;

import com.dynatrace.diagnostics.portlets.chart.swt.event.AWTChartMouseMotionListener;

import java.awt.event.MouseEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Widget;
import org.jfree.chart.ChartMouseEvent;

public class InternalAWTChartMouseMotionListener implements AWTChartMouseMotionListener {

	private Widget widget;

	public InternalAWTChartMouseMotionListener(Widget widget) {
		this.widget = widget;
	}

	@Override
	public void mouseDragged(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		// A drag is sent as SWT.DragDetect rather than MouseMove, so SWT listeners can tell
		// dragging from plain movement.
		InternalSWTNotificationRunnable.execRunnable(widget, chartMouseEvent, SWT.DragDetect);
	}

	@Override
	public void mouseMoved(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		InternalSWTNotificationRunnable.execRunnable(widget, chartMouseEvent, SWT.MouseMove);
	}
	
}
