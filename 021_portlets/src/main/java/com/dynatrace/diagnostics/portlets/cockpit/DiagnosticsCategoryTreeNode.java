/*
 * Tree node that stands for one diagnostics category, with its label and icon chosen from the
 * category. It offers no copy transfer and no paste transfers, its paste does nothing, and it
 * reports no delete permissions. Its identity, parent lookup and similarity checks are derived
 * from the surrounding cockpit tree through SessionContentTreeNode helpers.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.internal.DiagnosticsCategory;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNode;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class DiagnosticsCategoryTreeNode extends TreeNode implements CockpitNewTreeNodeInterface {
	
	/**
	 * The caller supplies the icon, but the label still comes from the category.
	 */
	DiagnosticsCategoryTreeNode(DiagnosticsCategory category, ImageReference imageReference) {
		super(getNodeName(category), imageReference);
	}

	DiagnosticsCategoryTreeNode(DiagnosticsCategory category) {
		super(getNodeName(category), getNodeImage(category));
	}
	
	/**
	 * Only Performance, Events and Runtime have their own icons; every other category gets the
	 * generic lens image.
	 */
	private static ImageReference getNodeImage(DiagnosticsCategory category) {
		switch(category) {
			case Performance: 	return BaseImageManager.instance().getImageReference("diag_perf.png");
			case Events:		return BaseImageManager.instance().getImageReference("diag_events.png");
			case Runtime:		return BaseImageManager.instance().getImageReference("diag_rt.png");
			default:			return BaseImageManager.instance().getImageReference("lense.gif");
		}
	}

	/**
	 * Maps each listed category to its fixed display label; the default branch covers only
	 * constants not named here.
	 */
	private static String getNodeName (DiagnosticsCategory category) {
		switch(category) {
			case Performance: 	return "Diagnose Performance";
			case Events: 		return "Diagnose Events";
			case Runtime:		return "Diagnose Runtime";
			case Live:			return "Diagnose Live";
			case System:		return "Diagnose System";
			case Charting:		return "Charting";
			case None:			return "none";
			default:			return "Diagnose";
		}
	}

	@Override
	public Transfer getCopyTransfer() {
		return null;
	}

	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		return null;
	}

	@Override
	public void paste(ApplicationConfig applicationConfig, Object dataObject,
			boolean alterOriginal) {
	}
	
	@Override
	public List<Permission> getDeletePermissions() {
		return null;
	}

	/**
	 * Adds "Diagnose" to the parent's identifier, so a parent "X" gives "XDiagnose", and a node
	 * without a cockpit parent gives just "Diagnose". The category is not part of the identifier,
	 * so all category nodes under one parent share it.
	 */
	@Override
	public String getUniqueIdentifier() {
		TreeNodeInterface p = this.getParent();
		if (p instanceof CockpitNewTreeNodeInterface) {
			return ((CockpitNewTreeNodeInterface)this.getParent()).getUniqueIdentifier() + "Diagnose";
		} else return "Diagnose";
	}

	@Override
	public CockpitNewTreeNodeInterface getParentCockpitTreeNode() {
		// The cockpit parent is found through the shared helper rather than by reading the direct
		// parent.
		return SessionContentTreeNode.findParentCockpitTreeNode(this);
	}
	
	public boolean isIdenticalTarget(String uniqueIdentifier) {
		return SessionContentTreeNode.checkIdenticalTarget(this, uniqueIdentifier);
	}

	@Override
	public boolean isSimilar(String uniqueIdentifier) {
		// Similarity is decided by the shared helper, which receives this node and the target
		// identifier.
		return SessionContentTreeNode.checkChildrenIfSimilar(this, uniqueIdentifier);
	}

}
