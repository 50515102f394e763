package com.dynatrace.diagnostics.sdk.ui.components.tree;

/**
 * Makes the nodes of a tree whose data are records of type T.
 */
public interface TreeNodeFactory<T> {

	/** A new node holding the data (a record, or a group object of the structure builder). */
	TreeNodeInterface createNode(Object data);

	/** A new root node without data. */
	TreeNodeInterface createRoot();
}
