/*
 * Tree node for a top-level cockpit category: Status, Live, Stored or Offline. It is identified by
 * category and id, only the Live category accepts pasted system profiles, and copy, delete and
 * paste do nothing. For Status, the shown name carries the total alert count of its children.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.portlets.dnd.SystemProfileTransfer;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class CockpitNewCategoryTreeNode extends TreeNode implements CockpitNewTreeNodeInterface {

	public enum CockpitCategory {
		Status, Live, Stored, Offline
	}

	private CockpitCategory cockpitCategory = null;
	private String id = null;

	CockpitNewCategoryTreeNode(String name, CockpitCategory cockpitCategory, ImageReference imageRef, String id) {
		super(name, imageRef);
		this.cockpitCategory = cockpitCategory;
		this.id = id;
	}

	public CockpitCategory getCockpitCategory() {
		return cockpitCategory;
	}

	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		if (cockpitCategory != CockpitCategory.Live) {
			// Null means this node takes no paste.
			return null;
		}
		return new Transfer[] { SystemProfileTransfer.getInstance() };
	}

	@Override
	public List<Permission> getDeletePermissions() {
		return null;
	}

	@Override
	public Transfer getCopyTransfer() {
		return null;
	}

	@Override
	public void paste(ApplicationConfig applicationConfig, Object object, boolean replace) {
	}

	@Override
	public String getUniqueIdentifier() {
		// For example, category Live with id "srv" gives "Live:srv".
		return this.cockpitCategory.toString() + ":" + this.id;
	}

	@Override
	public CockpitNewTreeNodeInterface getParentCockpitTreeNode() {
		// Category nodes have no cockpit parent; asking for one throws.
		throw new IllegalAccessError();
	}

	@Override
	public boolean isIdenticalTarget(String identifier) {
		return SessionContentTreeNode.checkIdenticalTarget(this, identifier);
	}

	@Override
	public boolean isSimilar(String uniqueIdentifier) {
		return false;
	}

	@Override
	public String getName() {
		String name = super.getName();
		if (this.cockpitCategory == CockpitCategory.Status) {
			TreeNodeInterface[] children = getChildren();
			int alertCount = 0;
			for (TreeNodeInterface treeNodeInterface : children) {
				// Assumes every child of a Status node is a StatusTreeNode; any other child throws
				// ClassCastException.
				StatusTreeNode statusTreeNode = (StatusTreeNode) treeNodeInterface;
				if (statusTreeNode.hasAlerts()) {
					alertCount += statusTreeNode.getAlertCount();

				}
			}
			if (alertCount > 0) {
				// Children with 2 and 3 alerts give getAlertingName(name, 5); with no alerts the
				// plain name is kept.
				name = StatusTreeNode.getAlertingName(name, alertCount);
			}
		}

		return name;
	}

}
