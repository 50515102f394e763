package com.dynatrace.diagnostics.timeline.component;

import java.util.Set;

/**
 * this interface is used to extend the selection based on the selected items;
 * for example, if linked items are known, all these items could be added
 */
public interface SelectionExtender {
	/**
	 * Returns the set to use as the selection. It may hold more items than the one passed in.
	 */
	public Set<Object> extendSelection(Set<Object> selection);
}
