package com.dynatrace.diagnostics.sdk.ui.components.virtual;

/**
 * The root of a virtual tree: it holds no record and is always expanded, so its children are the
 * top level rows.
 */
public class VirtualRootNode extends VirtualTreeNode<Object> {

	public VirtualRootNode() {
		setExpanded(true);
	}
}
