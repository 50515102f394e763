/*
 * Tree node for one portlet type in the cockpit tree, labeled and iconed from that type. It offers
 * no copy transfer, advertises the system-profile transfer for paste, but its paste does nothing.
 * Its identifier is the cockpit parent's identifier followed by ":" and the portlet type text.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.portlets.dnd.SystemProfileTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class DiagnosticsTreeNode extends TreeNode  implements CockpitNewTreeNodeInterface {

	private PortletTypeInterface portletType = null;

	/**
	 * Takes name and icon from the portlet type and then keeps the type; the protected constructor
	 * leaves it null.
	 */
	DiagnosticsTreeNode(PortletTypeInterface portletType) {
		this (portletType.getName(), portletType.getIcon());
		this.portletType = portletType;
	}

	protected DiagnosticsTreeNode(String title, ImageReference image) {
		super(title, image);
	}

	PortletTypeInterface getPortletType() {
		return portletType;
	}

	@Override
	public Transfer getCopyTransfer() {
		return null;
	}

	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig systemProfile) {
		return new Transfer[]{SystemProfileTransfer.getInstance()};
	}

	@Override
	public void paste(ApplicationConfig systemProfile, Object dataObject,
			boolean alterOriginal) {
	}

	@Override
	public List<Permission> getDeletePermissions() {
		return null;
	}

	@Override
	public String getUniqueIdentifier() {
		// Requires a cockpit parent and a portlet type, so only nodes built from a
		// PortletTypeInterface can produce an identifier. A parent "P" gives "P:" plus the type's
		// toString text.
		return this.getParentCockpitTreeNode().getUniqueIdentifier() + ":" + portletType.toString();
	}	

	@Override
	public CockpitNewTreeNodeInterface getParentCockpitTreeNode() {
		return SessionContentTreeNode.findParentCockpitTreeNode(this);
	}

	public boolean isIdenticalTarget(String uniqueIdentifier) {
		return SessionContentTreeNode.checkIdenticalTarget(this, uniqueIdentifier);
	}
	
	@Override
	public boolean isSimilar(String targetUniqueIdentifier) {
		return SessionContentTreeNode.checkChildrenIfSimilar(this, targetUniqueIdentifier);
	}

}
