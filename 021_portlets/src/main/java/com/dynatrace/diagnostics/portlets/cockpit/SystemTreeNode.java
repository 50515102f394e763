/*
 * Cockpit tree node labelled "System" that reports no data objects, copy or paste transfers, or
 * delete permissions, and does nothing on paste. Its only state is the agent-groups node handed to
 * it, which it both keeps for the getter and adds as a child. Its identifier is derived from the
 * parent cockpit node, so a parent must be set before one is requested.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class SystemTreeNode extends SessionContentTreeNode<ApplicationConfig> {

	
	private AgentGroupsTreeNode agentGroupsTreeNode = null;
	

	public SystemTreeNode() {
		super("System", BaseImageManager.instance().getImageReference("system.gif"));	//$NON-NLS-1$
	}
	

	@Override
	public ApplicationConfig[] getDataObject(final ApplicationConfig applicationConfig) {
		return null;
	}


	@Override
	public Transfer getCopyTransfer() {
		return null;
	}
	

	@Override
	public void paste(final ApplicationConfig applicationConfig, final Object copyObject, final boolean copy) {
	}


	@Override
	public Transfer[] getPasteTransfers(final ApplicationConfig applicationConfig) {
		return null;
	}

	
	@Override
	public List<Permission> getDeletePermissions() {
		return null;
	}

	
	@Override
	public String getUniqueIdentifier() {
		// Appends a fixed suffix to the parent's identifier, so a parent identifier "P" yields
		// "P:system".
		return getParentCockpitTreeNode().getUniqueIdentifier() + ":system";	//$NON-NLS-1$
	}


	public AgentGroupsTreeNode getAgentGroupsTreeNode() {
		return agentGroupsTreeNode;
	}
	
	
	/**
	 * Each call replaces the stored reference and calls addChild again, so the getter returns the
	 * most recent node passed in.
	 */
	public void addAgentGroupsTreeNode(final AgentGroupsTreeNode agentGroupsTreeNode) {
		this.agentGroupsTreeNode = agentGroupsTreeNode;
		this.addChild(this.agentGroupsTreeNode);
	}


}
