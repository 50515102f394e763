package com.dynatrace.diagnostics.sdk.ui.components.tree;

import java.util.Collection;

/**
 * Builds a flat tree: one node (made by the node factory) per filtered record, directly below the
 * root, in the order of the records.
 */
public class FlatStructureBuilder<T> extends AbstractTreeStructureBuilder<T> {

	@Override
	public void build(Collection<T> all, Collection<T> filtered, TreeNodeInterface root, TreeNodeFactory<T> treeNodeFactory) {
		if (filtered == null || root == null) {
			return;
		}
		for (T record : filtered) {
			TreeNodeInterface node = treeNodeFactory.createNode(record);
			if (node != null) {
				root.addChild(node);
			}
		}
	}

	@Override
	public String getLabel() {
		return "Flat"; //$NON-NLS-1$
	}
}
