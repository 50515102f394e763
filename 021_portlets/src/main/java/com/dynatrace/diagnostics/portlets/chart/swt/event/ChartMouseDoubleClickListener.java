/*
 * Routes wrapped chart events to mouseDoubleClick only when the SWT type is MouseDoubleClick and
 * drops every other type, so a subclass implements just that one callback.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jfree.chart.ChartMouseEvent;

public abstract class ChartMouseDoubleClickListener extends ChartEventListener {
	
	@Override
	public void handleChartMouseEvent(Event swtEvent, ChartMouseEvent event) {
		switch (swtEvent.type) {
			case SWT.MouseDoubleClick:
				mouseDoubleClick(swtEvent, event);
				break;
		}
	}
	
	public abstract void mouseDoubleClick(Event swtEvent, ChartMouseEvent event);
	
}
