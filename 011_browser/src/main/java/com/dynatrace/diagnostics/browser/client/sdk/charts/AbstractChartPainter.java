/*
 * Keeps the click listeners of a chart painter and passes each click and double-click to every
 * registered listener, in the order they were added.
 */
package com.dynatrace.diagnostics.browser.client.sdk.charts;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractChartPainter implements ChartPainter {
	/**
	 * Duplicates are allowed, so a listener added twice is notified twice; remove drops only the
	 * first matching entry.
	 */
	private List<ClickListener> listeners = new ArrayList<>();

	@Override
	public void addClickListener(ClickListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeClickListener(ClickListener listener) {
		listeners.remove(listener);
	}

	protected void fireDoubleClicked(String row, String category) {
		for (ClickListener listener : listeners) {
			listener.doubleClicked(row, category);
		}
	}

	protected void fireClicked(String row, String category) {
		for (ClickListener listener : listeners) {
			listener.clicked(row, category);
		}
	}

}
