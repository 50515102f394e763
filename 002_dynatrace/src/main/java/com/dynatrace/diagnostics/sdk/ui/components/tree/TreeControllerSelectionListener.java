package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.Collection;

/**
 * Told the records of the nodes selected in a tree whenever the selection changes.
 */
public interface TreeControllerSelectionListener<T> {

	void notifySelectionChanged(Collection<T> selection);
}
