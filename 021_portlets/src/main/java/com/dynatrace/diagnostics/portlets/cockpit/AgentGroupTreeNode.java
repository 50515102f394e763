/*
 * Represents one agent group in the cockpit tree. It looks the group up by this node's name in the
 * application config and pairs it with that group's agent settings from the active profile. It
 * offers the group for copying through AgentGroupTransfer, but hands both the accepted paste
 * formats and the paste itself to its parent folder node. Its identifier is the parent identifier
 * followed by a colon and the group name.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig.AgentGroupSettingsMapping;
import com.dynatrace.diagnostics.portlets.dnd.AgentGroupTransfer;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class AgentGroupTreeNode extends SessionContentTreeNode<AgentGroupSettingsMapping> {

	public AgentGroupTreeNode(String agentGroupId) {
		super(agentGroupId, 
				BaseImageManager.instance().getImageReference("agent.gif"));
	}
	/**
	 * Expects the parent to be an AgentGroupsTreeNode; a parent of any other type makes this cast
	 * throw ClassCastException.
	 */
	public AgentGroupsTreeNode getAgentGroupsTreeNode() {
		return (AgentGroupsTreeNode)getParent();
	}
	@Override
	public Transfer getCopyTransfer() {
		return AgentGroupTransfer.getInstance();
	}
	
	@Override
	public List<Permission> getDeletePermissions() {
		// Deleting a single agent group requires only write access to the application config.
		List<Permission> perm = new ArrayList<Permission>(1);
		perm.add(Permission.WriteApplicationConfig);
		return perm;
	}
	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		// Delegates to the parent, so this node accepts exactly the formats the enclosing folder
		// accepts.
		return ((SessionContentTreeNode<?>)getParent()).getPasteTransfers(applicationConfig);
	}
	@Override
	public AgentGroupSettingsMapping[] getDataObject(ApplicationConfig applicationConfig) {
		// Yields at most one mapping: the group reference found by name, paired with its settings
		// from the active profile. If either lookup gives null, the result is an empty array
		// rather than null.
		ApplicationProfileConfig activeProfileConfig = 
			applicationConfig.getActiveProfileConfig();
		AgentGroupReference agentGroupReference = 
			applicationConfig.getAgentGroup(getName());
		AgentSettingsConfig agentSettingsConfig = 
			activeProfileConfig.getAgentSettingsConfig(agentGroupReference);
		if ((agentGroupReference != null) && (agentSettingsConfig != null)){
			return new AgentGroupSettingsMapping[] { 
				new AgentGroupSettingsMapping(agentGroupReference, agentSettingsConfig)
			};
		}
		return new AgentGroupSettingsMapping[0];
	}
	@Override
	public void paste(ApplicationConfig applicationConfig, Object object,
			boolean replace) {
		((SessionContentTreeNode<?>)getParent()).paste(applicationConfig, object, replace);
	}
	@Override
	public String getUniqueIdentifier() {
		// For example, a parent identifier "P" and a group named "G" give "P:G".
		return getParentCockpitTreeNode().getUniqueIdentifier() + ":" + getName();
	}
	@Override
	public boolean isSimilar(String uniqueIdentifier) {
		// Compares only the trailing ":name" part, so for a group named "G" both "A:G" and "B:G"
		// count as similar.
		return uniqueIdentifier.endsWith(":" + getName());
	}
}
