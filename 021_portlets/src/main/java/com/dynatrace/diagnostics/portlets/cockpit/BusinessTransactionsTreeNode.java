/*
 * Folder node for business transactions, labelled with its portlet type's name. It inherits the
 * paste handling of a single transaction but offers nothing to copy. It finds its session node two
 * levels up, at its grandparent, which is where child transaction nodes obtain their session from.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import org.eclipse.swt.dnd.Transfer;

public class BusinessTransactionsTreeNode extends BusinessTransactionTreeNode {
	BusinessTransactionsTreeNode(PortletTypeInterface portletType) {
		super(portletType, portletType.getName());
	}
	@Override
	public Transfer getCopyTransfer() {
		return null;
	}
	@Override
	public SessionReferenceTreeNode getSessionReferenceTreeNode() {
		// Expected layout is session > category > this node; the grandparent is used only if it is
		// a SessionReferenceTreeNode, otherwise the result is null.
		TreeNodeInterface category = getParent();
		if (category != null) {
			TreeNodeInterface session = category.getParent();
			if (session instanceof SessionReferenceTreeNode) {
				return (SessionReferenceTreeNode)session;
			}
		}
		return null;
	}
}
