/*
 * Folder node that lists every agent group settings mapping of the active profile and exchanges
 * them through AgentGroupTransfer. Pasting accepts only an AgentGroupSettingsMapping that has both
 * a group and settings. It copies a clone of the settings into each profile of the config, sets
 * the runtime ID of each non-null agent mapping of the group to 0, and finally adds the group to
 * the config. Child AgentGroupTreeNode instances forward their paste calls here.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentMappingContainer;
import com.dynatrace.diagnostics.global.AgentMappingReference;
import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig.AgentGroupSettingsMapping;
import com.dynatrace.diagnostics.portlets.dnd.AgentGroupTransfer;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class AgentGroupsTreeNode extends SessionContentTreeNode<AgentGroupSettingsMapping> {
	AgentGroupsTreeNode() {
		super("Agent Groups",
				BaseImageManager.instance().getImageReference("agents.gif"));
	}

	@Override
	public Transfer getCopyTransfer() {
		return AgentGroupTransfer.getInstance();
	}
	
	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		return new Transfer[] { AgentGroupTransfer.getInstance() };
	}
	
	@Override
	public List<Permission> getDeletePermissions() {
		// The folder reports null instead of a permission list, unlike its child nodes, which
		// require WriteApplicationConfig.
		return null;
	}
	@Override
	public AgentGroupSettingsMapping[] getDataObject(ApplicationConfig applicationConfig) {
		ArrayList<AgentGroupSettingsMapping> agentGroupSettingsMappings = 
			applicationConfig.getActiveProfileConfig().getAgentGroupSettingsMappings();
		// The array is presized to the list, so toArray fills it and returns it directly; an empty
		// profile gives an empty array.
		return agentGroupSettingsMappings.toArray(new AgentGroupSettingsMapping[agentGroupSettingsMappings.size()]);
	}

	@Override
	public String getUniqueIdentifier() {
		// Uses the fixed suffix ":agents" rather than the display name, so renaming the label
		// would not change the identifier.
		return getParentCockpitTreeNode().getUniqueIdentifier() + ":agents";
	}

	@Override
	public void paste(ApplicationConfig systemProfile, Object object,
			boolean replace) {
		assert object != null;
		// Any other object is silently ignored. The assert above only takes effect when assertions
		// are enabled, and a null object also ends up here.
		if ((object instanceof AgentGroupSettingsMapping) == false) { 
			return; 
		}
		AgentGroupSettingsMapping agentGroupSettingsMapping = 
			(AgentGroupSettingsMapping)object;
		AgentGroupReference agentGroup = agentGroupSettingsMapping.getAgentGroup();
		if (agentGroup == null) { 
			return; 
		}
		AgentSettingsConfig settingsConfig = agentGroupSettingsMapping.getSettingsConfig();
		if (settingsConfig == null) { 
			return; 		
		}
		/*
		 * We now move these agent settings into ALL application profiles:
		 */
		Collection<ApplicationProfileConfig> profileConfigs = systemProfile.getProfileConfigs();
		// Each profile gets its own clone of the settings instead of sharing one instance; a null
		// profile collection skips this step without aborting the paste.
		if (profileConfigs != null) {
			for (ApplicationProfileConfig applicationProfileConfig : profileConfigs) {
				applicationProfileConfig.addAgentSettingsConfig(agentGroup, settingsConfig.clone());
			}
		}
		/*
		 * Now reset all runtime IDs:
		 */
		AgentGroupConfig agentGroupConfig = agentGroup.getDataObjectReadOnly();
		if (agentGroupConfig != null) {
			AgentMappingContainer agentMappings = agentGroupConfig.getAgentMappings();
			if (agentMappings != null) {
				for (AgentMappingReference agentMappingReference : agentMappings) {
					// Null entries in the mapping container are skipped so the reset does not fail
					// on them.
					if (agentMappingReference == null) { continue; }
					agentMappingReference.setRuntimeId(0);
				}
			}
		}
		// The group is added only after the profiles have received its settings and its runtime
		// IDs have been reset.
		systemProfile.addAgentGroup(agentGroup, false);
	}
}
