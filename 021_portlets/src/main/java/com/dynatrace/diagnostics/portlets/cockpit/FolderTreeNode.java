/*
 * Plain named folder in the cockpit tree, shown with the folder icon, whose identifier is simply
 * its name. It takes no part in copy or paste, reports no cockpit parent, and never counts as
 * similar or identical to any target.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class FolderTreeNode extends TreeNode implements CockpitNewTreeNodeInterface {

	/**
	 * Kept apart from the node title so it can be returned as the unique identifier.
	 */
	private String name;

	public FolderTreeNode(String name) {
		super(name, BaseImageManager.instance().getImageReference("folder.gif"));
		this.name = name;
	}

	@Override
	public Transfer getCopyTransfer() {
		return null;
	}

	@Override
	public CockpitNewTreeNodeInterface getParentCockpitTreeNode() {
		return null;
	}

	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		return null;
	}

	@Override
	public String getUniqueIdentifier() {
		return name;
	}

	@Override
	public boolean isSimilar(String uniqueIdentifier) {
		return false;
	}

	@Override
	public void paste(ApplicationConfig applicationConfig, Object dataObject,
			boolean alterOriginal) {
	}

	public boolean isIdenticalTarget(String uniqueIdentifier) {
		return false;
	}

	@Override
	public List<Permission> getDeletePermissions() {
		return null;
	}
}
