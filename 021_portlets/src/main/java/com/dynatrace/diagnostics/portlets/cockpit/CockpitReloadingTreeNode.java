package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.ReloadingTreeNode;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;

/**
 * Copy and paste are unsupported here. The identity, parent, paste and permission methods throw
 * IllegalAccessError, so callers must not invoke them on this node.
 */
public class CockpitReloadingTreeNode extends ReloadingTreeNode implements CockpitNewTreeNodeInterface {

	CockpitReloadingTreeNode() {
		super();
	}
	
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		// override with null, since it is never copyable
		return null;
	}

	public Transfer getCopyTransfer() {
		// override with null, since it is never copyable
		return null;
	}

	/**
	 * IllegalAccessError is an Error, so a catch of Exception does not stop it.
	 */
	public void paste(ApplicationConfig applicationConfig, Object transferObject, boolean asOverride) {
		// no paste here, throw error
		throw new IllegalAccessError();
	}

	public String getUniqueIdentifier() {
		// no identifier here, throw error
		throw new IllegalAccessError();
	}

	@Override
	public CockpitNewTreeNodeInterface getParentCockpitTreeNode() {
		// no parent here, throw error
		throw new IllegalAccessError();
	}

	public boolean isIdenticalTarget(String itemStringId) {
		// no identifier here, throw error
		throw new IllegalAccessError();
	}

	public boolean isSimilar(String uniqueIdentifier) {
		// no identifier here, throw error
		throw new IllegalAccessError();
	}

	@Override
	public List<Permission> getDeletePermissions() {
		// there are no delete permissions for this node, throw Error
		throw new IllegalAccessError();
	}
	
}
