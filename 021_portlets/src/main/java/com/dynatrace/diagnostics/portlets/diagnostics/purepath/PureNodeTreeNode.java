/*
 * Wraps one PurePath NodeInfo as a virtual tree node labelled with its localized method name, the
 * same label the table's method column shows. getNodeInfo, getData and getVirtualData all return
 * the wrapped node, and getLevel converts its level to a zero-based value.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTreeNode;
import com.dynatrace.diagnostics.server.shared.Localizer;

/**
 * A tree node to display informations about a single PurePath node
 *
 */
public class PureNodeTreeNode extends VirtualTreeNode<NodeInfo> {
	// the linked node
	protected NodeInfo nodeInfo = null;

	/**
	 * Creates a text-only node. nodeInfo stays null, so the getters return null, and getLevel
	 * throws a NullPointerException on such a node.
	 */
	public PureNodeTreeNode(String text) {
		super(text, null);
	}

	public PureNodeTreeNode(NodeInfo nodeInfo) {
		this(nodeInfo, null);
	}

	public PureNodeTreeNode(NodeInfo nodeInfo, ImageReference image) {
		// The label comes from Localizer, so a special method name wins over the plain one here
		// just as in the table.
		super(Localizer.getLocalizedPurePathNodeMethodName(nodeInfo), image);
		this.nodeInfo = nodeInfo;
	}

	/**
	 * Return the associated {@link NodeInfo}
	 */
	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}

	@Override
	public Object getData() {
		return nodeInfo;
	}

	@Override
	public NodeInfo getVirtualData() {
		return nodeInfo;
	}

	@Override
	public ImageReference getImage() {
		if (isHighlighted()) {
			return super.getImage();
		}

		return super.getImage();
	}

	@Override
	public FontDescriptor getFont() {
		if (isHighlighted()) {
			return super.getFont();
		}

		return super.getFont();
	}

	/**
	 * Returns the level of this node element [starting with 0]
	 */
	public int getLevel() {
		// Subtracts one from NodeInfo's level. For example, a NodeInfo level of 1 yields 0, and a
		// level of 3 yields 2.
		return nodeInfo.getLevel() - 1;
	}
}
