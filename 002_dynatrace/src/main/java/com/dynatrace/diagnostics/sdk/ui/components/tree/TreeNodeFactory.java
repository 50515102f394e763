package com.dynatrace.diagnostics.sdk.ui.components.tree;

/**
 * Makes the nodes of a tree whose data are records of type T.
 */
public interface TreeNodeFactory<T> {

	/** A new node holding the data (a record, or a group object of the structure builder). */
	TreeNodeInterface createNode(Object data);

	/** A new root node without data. */
	TreeNodeInterface createRoot();

	/**
	 * A placeholder child of the parent that stands for content still to be loaded; it holds the
	 * given placeholder data.
	 */
	default TreeNodeInterface createReloadingNode(TreeNodeInterface parent, Object data) {
		TreeNodeInterface node = createNode(data);
		parent.addChild(node);
		return node;
	}
}
