/*
 * Relays AWT chart mouse events to one SWT widget. Press, release, enter and exit each become an
 * SWT notification of the matching type (MouseDown, MouseUp, MouseEnter, MouseExit), which
 * InternalSWTNotificationRunnable queues with asyncExec on the widget's display thread.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event.internal;

import com.dynatrace.diagnostics.portlets.chart.swt.event.AWTChartMouseListener;

import java.awt.event.MouseEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Widget;
import org.jfree.chart.ChartMouseEvent;

public class InternalAWTChartMouseListener implements AWTChartMouseListener {

	private Widget widget;

	public InternalAWTChartMouseListener(Widget widget) {
		this.widget = widget;
	}

	/**
	 * Not relayed; a click still reaches the widget as the MouseDown and MouseUp sent by the press
	 * and release handlers below.
	 */
	@Override
	public void mouseClicked(MouseEvent e, ChartMouseEvent chartMouseEvent) {
	}

	@Override
	public void mousePressed(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		InternalSWTNotificationRunnable.execRunnable(widget, chartMouseEvent, SWT.MouseDown);
	}

	@Override
	public void mouseReleased(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		InternalSWTNotificationRunnable.execRunnable(widget, chartMouseEvent, SWT.MouseUp);
	}

	@Override
	public void mouseEntered(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		InternalSWTNotificationRunnable.execRunnable(widget, chartMouseEvent, SWT.MouseEnter);
	}

	@Override
	public void mouseExited(MouseEvent e, ChartMouseEvent chartMouseEvent) {
		InternalSWTNotificationRunnable.execRunnable(widget, chartMouseEvent, SWT.MouseExit);
	}
	
}
