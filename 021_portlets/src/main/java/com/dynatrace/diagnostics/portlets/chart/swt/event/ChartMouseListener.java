/*
 * Full dispatcher for wrapped chart mouse events. handleChartMouseEvent maps each of seven SWT
 * types to its abstract callback, combining the routing that ChartMouseMoveListener,
 * ChartMouseEventListener and ChartMouseDoubleClickListener split up. ChartMouseAdapter supplies
 * empty bodies for all seven.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jfree.chart.ChartMouseEvent;

public abstract class ChartMouseListener extends ChartEventListener{
	@Override
	public void handleChartMouseEvent(Event swtEvent, ChartMouseEvent event) {
		// Each listed type reaches exactly one callback; unlisted types are ignored.
		switch (swtEvent.type) {
			case SWT.MouseMove:
				mouseMove(swtEvent, event);
				break;
			case SWT.MouseDoubleClick:
				mouseDoubleClick(swtEvent, event);
				break;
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
			// DragDetect is the only type sent to mouseDrag, so the callback fires when SWT
			// reports a drag gesture rather than for each drag motion.
			case SWT.DragDetect:
				mouseDrag(swtEvent, event);
				break;
				
		}
	}
	
	public abstract void mouseDown(Event event, ChartMouseEvent chartMouseEvent);
	
	public abstract void mouseUp(Event event, ChartMouseEvent chartMouseEvent);
	
	public abstract void mouseEnter(Event event, ChartMouseEvent chartMouseEvent);
	
	public abstract void mouseExit(Event event, ChartMouseEvent chartMouseEvent);
	
	public abstract void mouseMove(Event event, ChartMouseEvent chartMouseEvent);
	
	public abstract void mouseDrag(Event event, ChartMouseEvent chartMouseEvent);
	
	public abstract void mouseDoubleClick(Event event, ChartMouseEvent chartMouseEvent);
	
}
