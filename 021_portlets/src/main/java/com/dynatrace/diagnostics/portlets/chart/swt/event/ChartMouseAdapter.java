package com.dynatrace.diagnostics.portlets.chart.swt.event;

import org.eclipse.swt.widgets.Event;
import org.jfree.chart.ChartMouseEvent;

/**
 * No-op versions of all seven ChartMouseListener callbacks, so a subclass overrides only the mouse
 * events it needs. The parent's switch still routes every handled type, and any callback left
 * unoverridden simply swallows its event.
 */
public class ChartMouseAdapter extends ChartMouseListener {

	@Override
	public void mouseDown(Event event, ChartMouseEvent chartMouseEvent) {}

	@Override
	public void mouseDrag(Event event, ChartMouseEvent chartMouseEvent) {}

	@Override
	public void mouseDoubleClick(Event event, ChartMouseEvent chartMouseEvent) {}

	@Override
	public void mouseEnter(Event event, ChartMouseEvent chartMouseEvent) {}

	@Override
	public void mouseExit(Event event, ChartMouseEvent chartMouseEvent) {}

	@Override
	public void mouseMove(Event event, ChartMouseEvent chartMouseEvent) {}

	@Override
	public void mouseUp(Event event, ChartMouseEvent chartMouseEvent) {}


}
