/*
 * Tree node for a live system profile session, whose label and icon reflect the session's
 * configurations, recording state and enabled state. It copies as a system profile and accepts
 * agent groups, configurations and system profiles on paste. A pasted configuration is made
 * inactive, renamed on a name clash, has its agent groups merged into the profile, and is then
 * added. Pasted agent group mappings are forwarded to the first agent groups node found below this
 * node.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig.AgentGroupSettingsMapping;
import com.dynatrace.diagnostics.portlets.dnd.AgentGroupTransfer;
import com.dynatrace.diagnostics.portlets.dnd.ProfileConfigurationTransfer;
import com.dynatrace.diagnostics.portlets.dnd.SystemProfileTransfer;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class LiveSessionTreeNode extends SessionReferenceTreeNode {

	/**
	 * Both overlay icons are static, loaded on first construction and shared by every instance.
	 */
	private static ImageReference recordingImage;

	private static ImageReference disableImage;

	LiveSessionTreeNode(LiveSessionReference liveSsessionReference) {
		super(liveSsessionReference, BaseImageManager.instance().getImageReference("rule.gif"));
		if (recordingImage == null) recordingImage = BaseImageManager.instance().getImageReference("recording.gif");
		if (disableImage == null) disableImage = BaseImageManager.instance().getImageReference("disable_systemprofile.gif");
		// A non-empty configuration name list is sorted with CompareUtils.compareString.
		List<String> availavleConfigurations = liveSsessionReference.getAvailavleConfigurations();
		if (availavleConfigurations != null && !availavleConfigurations.isEmpty())
		{
			Collections.sort(availavleConfigurations, new Comparator<String>() {
				@Override
				public int compare(String o1, String o2) {
					return CompareUtils.compareString(o1, o2);
				}
			});
		}
	}

	LiveSessionReference getLiveSessionReference() {
		return (LiveSessionReference)getSessionReference();
	}

	public boolean isSystemProfileEnabled() {
		return getLiveSessionReference().isSystemProfileEnabled();
	}

	public boolean isRecording() {
		return getLiveSessionReference().isContinuousSessionRecordingEnabled();
	}
	public String getActiveConfigurationName() {
		return getLiveSessionReference().getActiveConfiguration();
	}

	public List<String> getAvailableConfigurationNames() {
		return getLiveSessionReference().getAvailavleConfigurations();
	}

	@Override
	public String getName() {
		List<String> configs = getAvailableConfigurationNames();
		// Exactly one configuration shows the plain name; with none, several or a null list the
		// active configuration is appended, as in "Prod <Default>".
		if (configs != null && configs.size() == 1)
			return super.getName();
		// append some more active configuration related info
		String activeConfiguration = getActiveConfigurationName();

		StringBuilder builder = new StringBuilder(super.getName());
		builder.append(" <");
		builder.append(activeConfiguration);
		builder.append(">");

		return builder.toString();
	}

	@Override
	public ImageReference getImage() {
		// Recording takes precedence over the disabled icon, which takes precedence over the
		// default rule icon.
		if (isRecording())
			return recordingImage;
		if (!isSystemProfileEnabled())
			return disableImage;
		return super.getImage();
	}
	@Override
	public Transfer getCopyTransfer() {
		return SystemProfileTransfer.getInstance();
	}

	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig systemProfile) {
		return new Transfer[]{AgentGroupTransfer.getInstance(), ProfileConfigurationTransfer.getInstance(), SystemProfileTransfer.getInstance()};
	}

	/**
	 * Same as the paste transfers without the system-profile transfer, with configurations listed
	 * first.
	 */
	public Transfer[] getSelfPasteTransfers() {
		return new Transfer[]{ProfileConfigurationTransfer.getInstance(), AgentGroupTransfer.getInstance()};
	}

	/**
	 * Renames a configuration whose name is already taken to "Copy of X", then "Copy of X (1)",
	 * "(2)" and so on, repeating passes until no clash remains. With existing names in the order
	 * "A", "Copy of A", pasting "A" first becomes "Copy of A" and then "Copy of A (1)" in the same
	 * pass. The next pass finds no clash and the loop ends.
	 */
	private void checkProfileConfigNameUniqueness(ApplicationProfileConfig profileConfig, Collection<ApplicationProfileConfig> existingProfileConfigs) {
		if (profileConfig == null) return;
		if (existingProfileConfigs == null || existingProfileConfigs.isEmpty()) return;
		boolean isNotUnique = true;
		String name = profileConfig.getName();
		String origName = name;
		// Starting at -1 makes the first clash produce a name without a number suffix.
		int iteration = -1;
		do {
			isNotUnique = false;
			// check whether the name is already used by another configuration
			for (ApplicationProfileConfig existingProfileConfig : existingProfileConfigs) {
				if (existingProfileConfig == null) continue;
				String currentName = existingProfileConfig.getName();
				if (currentName == null || !currentName.equals(name)) continue;
				isNotUnique = true;
				StringBuilder sb = new StringBuilder("Copy of ").append(origName);
				if (++iteration > 0) {
					sb.append(" (").append(iteration).append(")");
				}
				name = sb.toString();
			}
		} while (isNotUnique);

		// The name is written back only when a clash changed it.
		if (!name.equals(origName))
			profileConfig.setName(name);
	}

	protected void paste(ApplicationConfig systemProfile, ApplicationProfileConfig profileConfig, boolean alterOriginal) {
		if (profileConfig == null) return;
		if (systemProfile == null) return;
		// The pasted configuration is always marked inactive before it is added.
		profileConfig.setActive(false);
		checkProfileConfigNameUniqueness(profileConfig, systemProfile.getProfileConfigs());

		ArrayList<AgentGroupSettingsMapping> agentGroupSettingsMappings = profileConfig.getAgentGroupSettingsMappings();
		if (agentGroupSettingsMappings != null) {
			for (AgentGroupSettingsMapping agentGroupSettingsMapping : agentGroupSettingsMappings) {
				if (agentGroupSettingsMapping == null) continue;
				AgentGroupReference agentGroup = agentGroupSettingsMapping.getAgentGroup();
				// Agent groups are matched by key id. Unknown groups are added to the profile, and
				// every existing configuration gets settings taken from a clone of the mapping.
				// Known groups make the mapping point at the profile's stored reference.
				AgentGroupReference storedAgentGroup = systemProfile.getAgentGroup(agentGroup.getKeyId());
				if (storedAgentGroup == null) {
					systemProfile.addAgentGroup(agentGroup, false);
					Collection<ApplicationProfileConfig> profileConfigs = systemProfile.getProfileConfigs();
					if (profileConfigs != null) {
						for (ApplicationProfileConfig applicationProfileConfig : profileConfigs) {
							if (applicationProfileConfig == null) continue;
							applicationProfileConfig.addAgentSettingsConfig(agentGroup, agentGroupSettingsMapping.clone().getSettingsConfig());
						}
					}
				} else {
					agentGroupSettingsMapping.setAgentGroup(storedAgentGroup);
				}
			}
		}
		// The configuration is added last, so it is not among the configurations that received
		// settings in the loop above.
		systemProfile.addProfileConfig(profileConfig);
	}

	@Override
	public void paste(ApplicationConfig systemProfile, Object dataObject, boolean alterOriginal) {
		if (dataObject == null) return;
		if (systemProfile == null) return;
		if (dataObject instanceof ApplicationProfileConfig) {
			paste(systemProfile, ((ApplicationProfileConfig)dataObject), alterOriginal);
		} else if (dataObject instanceof AgentGroupSettingsMapping) {
			AgentGroupsTreeNode agentGroupsTreeNode = findAgentGroupsChild(this);
			if (agentGroupsTreeNode == null) return;
			agentGroupsTreeNode.paste(systemProfile, dataObject, alterOriginal);
		}
	}

	/**
	 * Depth-first search that checks the node itself first and returns the first match in child
	 * order, or null when none exists.
	 */
	private AgentGroupsTreeNode findAgentGroupsChild(TreeNodeInterface currentNode) {
		if (currentNode == null) return null;
		if (currentNode instanceof AgentGroupsTreeNode) return (AgentGroupsTreeNode)currentNode;
		TreeNodeInterface[] children = currentNode.getChildren();
		if (children == null) return null;
		for (TreeNodeInterface child : children) {
			AgentGroupsTreeNode foundNode = findAgentGroupsChild(child);
			if (foundNode != null) return foundNode;
		}
		return null;
	}

}
