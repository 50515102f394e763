package com.dynatrace.diagnostics.sdk.ui.components.tree;

/**
 * The root of a tree: it holds no record and is always expanded, so its children are the top
 * level rows.
 */
public class RootTreeNode extends TreeNode {

	public RootTreeNode() {
		setExpanded(true);
	}
}
