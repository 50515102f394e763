/*
 * Makes VirtualTreeNode nodes: createNode casts the given data to T without a check and wraps it,
 * and createRoot returns a node without data.
 */
package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

/**
 * Makes {@link VirtualTreeNode}s.
 */
public class VirtualTreeNodeFactory<T> implements TreeNodeFactory<T> {

	@SuppressWarnings("unchecked")
	@Override
	public TreeNodeInterface createNode(Object data) {
		return new VirtualTreeNode<T>((T) data);
	}

	@Override
	public TreeNodeInterface createRoot() {
		return new VirtualTreeNode<T>();
	}
}
