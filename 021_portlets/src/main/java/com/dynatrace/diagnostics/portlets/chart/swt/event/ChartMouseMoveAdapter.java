/*
 * No-op move and drag callbacks, so a subclass can override just one of the two.
 */
package com.dynatrace.diagnostics.portlets.chart.swt.event;

import org.eclipse.swt.widgets.Event;
import org.jfree.chart.ChartMouseEvent;

public class ChartMouseMoveAdapter extends ChartMouseMoveListener {

	@Override
	public void mouseMove(Event event, ChartMouseEvent chartMouseEvent) {}	

	@Override
	public void mouseDrag(Event event, ChartMouseEvent chartMouseEvent) {}

}
