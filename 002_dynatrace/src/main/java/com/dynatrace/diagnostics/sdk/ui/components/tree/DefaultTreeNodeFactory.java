package com.dynatrace.diagnostics.sdk.ui.components.tree;

/**
 * Makes plain {@link TreeNode}s named after their data.
 */
public class DefaultTreeNodeFactory<T> implements TreeNodeFactory<T> {

	@Override
	public TreeNodeInterface createNode(Object data) {
		return new TreeNode(data == null ? null : String.valueOf(data), data);
	}

	@Override
	public TreeNodeInterface createRoot() {
		return new TreeNode();
	}
}
