package com.dynatrace.diagnostics.sdk.ui.components.tree;

/**
 * Told when the user expands, collapses, checks or unchecks a node of a tree.
 */
public interface TreeNodeStateListener {

	void treeNodeExpanded(TreeNodeInterface node);

	void treeNodeCollapsed(TreeNodeInterface node);

	void treeNodeChecked(TreeNodeInterface node);

	void treeNodeUnchecked(TreeNodeInterface node);
}
