/*
 * Dispatches wrapped chart events for MouseDown, MouseUp, MouseEnter and MouseExit to one abstract
 * callback each, keyed on the SWT event's type. Move, drag and double-click types fall through the
 * switch unhandled; ChartMouseListener covers those as well.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jfree.chart.ChartMouseEvent;

public abstract class ChartMouseEventListener extends ChartEventListener {

	@Override
	public void handleChartMouseEvent(Event swtEvent, ChartMouseEvent event) {
		// A type with no case runs no callback, including the default zero of a fresh
		// ChartEventWrapper.
		switch (swtEvent.type) {
			case SWT.MouseDown:
				mouseDown(swtEvent, event);
				break;
			case SWT.MouseUp:
				mouseUp(swtEvent, event);
				break;
			case SWT.MouseEnter:
				mouseEnter(swtEvent, event);
				break;
			case SWT.MouseExit:
				mouseExit(swtEvent, event);
				break;
		}
	}

	public abstract void mouseDown(Event event, ChartMouseEvent chartMouseEvent);
	
	public abstract void mouseUp(Event event, ChartMouseEvent chartMouseEvent);
	
	public abstract void mouseEnter(Event event, ChartMouseEvent chartMouseEvent);
	
	public abstract void mouseExit(Event event, ChartMouseEvent chartMouseEvent);
	
}
