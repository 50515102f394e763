/*
 * Forwards a chart double-click from the AWT side to the SWT widget given at construction;
 * InternalSWTNotificationRunnable queues it as an SWT.MouseDoubleClick notification on that
 * widget's display thread, so SWT listeners get it asynchronously.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event.internal;

import com.dynatrace.diagnostics.portlets.chart.swt.event.AWTChartMouseDoubleClickListener;

import java.awt.event.MouseEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Widget;
import org.jfree.chart.ChartMouseEvent;

public class InternalAWTChartMouseDoubleClickListener implements AWTChartMouseDoubleClickListener {

	private Widget widget;

	public InternalAWTChartMouseDoubleClickListener(Widget widget) {
		this.widget = widget;
	}

	@Override
	public void mouseDoubleClicked(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		InternalSWTNotificationRunnable.execRunnable(widget, chartMouseEvent, SWT.MouseDoubleClick);
	}
	
}
