/*
 * Routes wrapped chart events of type MouseMove to mouseMove and DragDetect to mouseDrag, ignoring
 * all other types. ChartMouseMoveAdapter gives empty defaults for both.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jfree.chart.ChartMouseEvent;

public abstract class ChartMouseMoveListener extends ChartEventListener {
	
	@Override
	public void handleChartMouseEvent(Event swtEvent, ChartMouseEvent event) {
		switch (swtEvent.type) {
			case SWT.MouseMove:
				mouseMove(swtEvent, event);
				break;
			case SWT.DragDetect:
				mouseDrag(swtEvent, event);
				break;
		}
	}
	
	public abstract void mouseMove(Event swtEvent, ChartMouseEvent event);
	
	public abstract void mouseDrag(Event swtEvent, ChartMouseEvent event);
	
}
