package com.dynatrace.diagnostics.timeline.component;

import java.util.List;

/**
 * Listener for item's double click events depending on selected items 
 *
 */
public interface DoubleClickListener {
	/**
	 * The item was double clicked, the selected items are listed 
	 * @param clicked the double clicked item
	 * @param selection the selected items
	 */
	public void doubleClick(Object clicked, List<Object> selection);
}
