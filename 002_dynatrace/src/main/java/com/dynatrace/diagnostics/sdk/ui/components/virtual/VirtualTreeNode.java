package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

/**
 * A tree node of a virtual tree whose data is a record of type T.
 */
public class VirtualTreeNode<T> extends TreeNode {

	public VirtualTreeNode() {
	}

	public VirtualTreeNode(T data) {
		super(data == null ? null : String.valueOf(data), data);
	}

	/** A node without record, shown with the name and image (null for none). */
	public VirtualTreeNode(String name, ImageReference image) {
		super(name);
		setImage(image);
	}

	/** The record of the node. */
	@SuppressWarnings("unchecked")
	public T getVirtualData() {
		return (T) getData();
	}

	/** The name of the node's image; null for none. */
	public String getImageConstant() {
		return null;
	}

	/** Whether the user may check the node. */
	public boolean isCheckable() {
		return true;
	}

	/** The depth of the node: 0 for a node without parent. */
	public int getLevel() {
		int level = 0;
		for (TreeNodeInterface parent = getParent(); parent != null; parent = parent.getParent()) {
			level++;
		}
		return level;
	}
}
