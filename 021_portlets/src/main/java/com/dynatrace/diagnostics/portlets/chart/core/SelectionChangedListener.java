package com.dynatrace.diagnostics.portlets.chart.core;

import java.util.UUID;

/**
 * {@link SelectionChangedListener} implementations will get notified about
 * selection changes.
 * 
 */
public interface SelectionChangedListener {
	/**
	 * calls during a selection change (every).
	 * 
	 * @param id
	 *            ids of the affected elements.
	 */
	void selectionChanged(UUID[] id);
}
