/*
 * Empty bodies for the press, release, enter and exit callbacks of ChartMouseEventListener. The
 * class stays abstract, so it is used through a subclass, often an anonymous one, that overrides
 * only what it needs.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import org.eclipse.swt.widgets.Event;
import org.jfree.chart.ChartMouseEvent;

public abstract class ChartMouseEventAdapter extends ChartMouseEventListener {
	
	public void mouseDown(Event event, ChartMouseEvent chartMouseEvent) {};
	
	public void mouseUp(Event event, ChartMouseEvent chartMouseEvent) {};
	
	public void mouseEnter(Event event, ChartMouseEvent chartMouseEvent) {};
	
	public void mouseExit(Event event, ChartMouseEvent chartMouseEvent) {};
	
}
