/*
 * Base SWT listener that unwraps chart mouse events. handleEvent forwards only ChartEventWrapper
 * instances, passing the SWT event and its wrapped JFreeChart event to handleChartMouseEvent,
 * which subclasses implement to route by event type.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jfree.chart.ChartMouseEvent;

public abstract class ChartEventListener implements Listener {
	
	@Override
	public void handleEvent(Event event) {
		// Plain SWT events without a wrapped chart event are ignored silently.
		if (event instanceof ChartEventWrapper) {
			ChartEventWrapper wrapper = (ChartEventWrapper) event;
			handleChartMouseEvent(event, wrapper.getEvent());
		}
	}
	
	public abstract void handleChartMouseEvent(Event swtEvent, ChartMouseEvent event);

	
}
