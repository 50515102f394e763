/*
 * Contract for cockpit tree nodes: which transfers a node accepts for paste and offers for copy,
 * the permissions needed to delete it, a unique identifier with a similarity check against other
 * identifiers, the parent cockpit node, and the paste action itself.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.copypaste.IdentityResolver;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.dnd.Transfer;

public interface CockpitNewTreeNodeInterface extends TreeNodeInterface, IdentityResolver {

	/**
	 * Interface fields are implicitly public, static and final, so every implementing node shares
	 * this one logger.
	 */
	static Logger log = Logger.getLogger(CockpitNewTreeNodeInterface.class.getName());

	/**
	 * @param applicationConfig
	 * @return null if don't allow paste operation for this node
	 */
	Transfer[] getPasteTransfers(ApplicationConfig applicationConfig);

	Transfer getCopyTransfer();

	List<Permission> getDeletePermissions();

	String getUniqueIdentifier();
	
	boolean isSimilar(String uniqueIdentifier);

	CockpitNewTreeNodeInterface getParentCockpitTreeNode();

	void paste(ApplicationConfig applicationConfig, Object object, boolean b);
}
