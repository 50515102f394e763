/*
 * SWT Event subclass that carries a JFreeChart mouse event through Listener.handleEvent to
 * ChartEventListener. The sender must set the inherited type field, since the dispatchers route on
 * it and its default of zero matches none of their cases.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import org.eclipse.swt.widgets.Event;
import org.jfree.chart.ChartMouseEvent;

public class ChartEventWrapper extends Event {

	private ChartMouseEvent event;
	
	public ChartEventWrapper(ChartMouseEvent event) {
		super();
		this.event = event;
	}

	public ChartMouseEvent getEvent() {
		return event;
	}

	public void setEvent(ChartMouseEvent event) {
		this.event = event;
	}

}
