/*
 * Carries a chart mouse event from the AWT side to an SWT widget. execRunnable builds one runnable
 * per event and queues it with asyncExec on the widget's display. When it runs, run fires
 * notifyListeners with the event wrapped in a ChartEventWrapper.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event.internal;

import com.dynatrace.diagnostics.portlets.chart.swt.event.ChartEventWrapper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Widget;
import org.jfree.chart.ChartMouseEvent;

public class InternalSWTNotificationRunnable implements Runnable {

	private ChartMouseEvent event;
	private Widget widget;
	private int eventType = 0;
	
	public void setEvent(ChartMouseEvent event) {
		this.event = event;
	}
	
	public void setWidget(Widget widget) {
		this.widget = widget;
	}
	
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}
	
	@Override
	public void run() {
		// Checked again when the runnable runs, because the widget can be disposed between queuing
		// and running. An eventType of SWT.None sends nothing.
		if (widget != null && !widget.isDisposed() && eventType != SWT.None) {
			widget.notifyListeners(eventType, new ChartEventWrapper(event));
		}
	}
	
	public static void execRunnable(final Widget widget, ChartMouseEvent event, int eventType) {
		// A widget already disposed at call time gets nothing queued. The widget passed in must be
		// non-null.
		if (!widget.isDisposed()) {
			InternalSWTNotificationRunnable runnable = new InternalSWTNotificationRunnable();
			runnable.setWidget(widget);
			runnable.setEvent(event);
			runnable.setEventType(eventType);
			widget.getDisplay().asyncExec(runnable);
		}
	}
}
