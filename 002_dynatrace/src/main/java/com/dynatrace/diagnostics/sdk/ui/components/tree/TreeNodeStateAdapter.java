package com.dynatrace.diagnostics.sdk.ui.components.tree;

/**
 * A {@link TreeNodeStateListener} that ignores every change; subclasses override what they need.
 */
public class TreeNodeStateAdapter implements TreeNodeStateListener {

	@Override
	public void treeNodeExpanded(TreeNodeInterface node) {
	}

	@Override
	public void treeNodeCollapsed(TreeNodeInterface node) {
	}

	@Override
	public void treeNodeChecked(TreeNodeInterface node) {
	}

	@Override
	public void treeNodeUnchecked(TreeNodeInterface node) {
	}
}
