/*
 * Listens for a system-profile property change on a data provider, pairs the profiles it delivers
 * with the oldest queued tree-node selection, and puts the selected items on the clipboard. On the
 * first event with the matching name the listener unregisters itself from the provider, so each
 * registration reacts to one such event. Each selected node is paired with the profile at the same
 * list index and kept only if that profile's name equals the node's session id. Matches are sorted
 * into whole profiles, agent group mappings, configurations and business transaction references,
 * and each non-empty group is sent with its own transfer type.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.global.AgentSettingsConfig;
import com.dynatrace.diagnostics.global.CoreApplicationProfileConfig.AgentGroupSettingsMapping;
import com.dynatrace.diagnostics.portlets.dnd.AgentGroupTransfer;
import com.dynatrace.diagnostics.portlets.dnd.ProfileConfigurationTransfer;
import com.dynatrace.diagnostics.portlets.dnd.SystemProfileTransfer;
import com.dynatrace.diagnostics.portlets.dnd.TransactionConfigReferenceTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardFeeder;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CopyPropertyChangeListener implements PropertyChangeListener {
	
	/**
	 * Only events carrying this property name are processed; all others return at once and leave
	 * the listener registered.
	 */
	protected static final String PROPERTY_SYSTEM_PROFILE = "PROPERTY_SYSTEM_PROFILE";
	
	private ClipboardFeeder clipboardFeeder = null;
	private AbstractDataProvider<?, ?> dataProvider = null;
	/**
	 * Queue of pending selections handed in by the creator; each handled event takes its head
	 * entry.
	 */
	private LinkedList<List<TreeNodeInterface>> copyPasteQueue = null;

	public CopyPropertyChangeListener(ClipboardFeeder clipboardFeeder, AbstractDataProvider<?, ?> dataProvider, LinkedList<List<TreeNodeInterface>> copyPasteQueue) {
		this.clipboardFeeder = clipboardFeeder;
		this.dataProvider = dataProvider;
		this.copyPasteQueue = copyPasteQueue;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// only react to System profile
		if (!PROPERTY_SYSTEM_PROFILE.equals(evt.getPropertyName()))
			return;
		
		// Unregistering happens before the queue and profile checks, so the listener also stops
		// listening when the queue or the profile list is empty. In the empty-profile case the
		// queued selection is left in place.
		dataProvider.removePropertyChangeListener(this);

		// only if there are entries in the FIFO of System Profiles
		if (copyPasteQueue.size() > 0) {
			// The event's new value is cast without a check to a list of profiles, one per
			// selected node.
			List<ApplicationConfig> systemProfiles = (List<ApplicationConfig>)evt.getNewValue();
			if (systemProfiles.isEmpty()) {
				return;
			}
			List<TreeNodeInterface> selection = copyPasteQueue.removeFirst();
			ArrayList<ApplicationConfig> profilesToCopy = new ArrayList<ApplicationConfig>();
			ArrayList<AgentGroupSettingsMapping> agentGroupsToCopy = new ArrayList<AgentGroupSettingsMapping>();
			ArrayList<ApplicationProfileConfig> configurationsToCopy = new ArrayList<ApplicationProfileConfig>();
			List<TransactionConfigReference> transactionsToCopy = new ArrayList<TransactionConfigReference>();
			// The counter starts at -1 and is raised at the top of each pass, so i always equals
			// the node's position in the selection. A selection of three nodes reads profiles 0, 1
			// and 2, so the profile list must be at least as long as the selection.
			int i = -1;
			for (TreeNodeInterface currentSelectedNode : selection) {
				i++;
				// The profile is read before the null check so that skipped null nodes still
				// advance the index.
				ApplicationConfig systemProfile = systemProfiles.get(i);
				if (currentSelectedNode == null)
					continue;
				SessionReference sessionReference = null;
				// Finds the node's session reference, which is reached differently for each node
				// kind; nodes of any other kind keep a null reference and are skipped.
				if (currentSelectedNode instanceof LiveSessionTreeNode) {
					sessionReference = ((LiveSessionTreeNode)currentSelectedNode).getSessionReference();
				} else if (currentSelectedNode instanceof SessionContentTreeNode) {
					// that is the case for AgentGroups, Configurations etc.
					SessionReferenceTreeNode sessionReferenceTreeNode = ((SessionContentTreeNode)currentSelectedNode).getSessionReferenceTreeNode();
					if (sessionReferenceTreeNode != null)
						sessionReference = sessionReferenceTreeNode.getSessionReference();
				} else if (currentSelectedNode instanceof BusinessTransactionTreeNode) {
					// that is the case for BusinessTransactions
					sessionReference = ((BusinessTransactionTreeNode)currentSelectedNode).getSessionReference();
				}
				// Skips the node unless its session id equals the name of the profile paired with
				// it.
				if (sessionReference == null || !systemProfile.getName().equals(sessionReference.getUniqueSessionId())) continue;
				// found System Profile that needs to be copied
				if (currentSelectedNode instanceof LiveSessionTreeNode) {
					profilesToCopy.add(systemProfile);
				} else if (currentSelectedNode instanceof AgentGroupTreeNode) {
					AgentGroupTreeNode agentGroupTreeNode = (AgentGroupTreeNode)currentSelectedNode;
					// Only the mappings that this node yields for the paired profile are copied; a
					// null array adds nothing.
					AgentGroupSettingsMapping[] dataObjects = agentGroupTreeNode.getDataObject(systemProfile);
					if (dataObjects == null) {
						continue;
					}
					for (AgentGroupSettingsMapping agentGroupSettingsMapping : dataObjects)
						agentGroupsToCopy.add(agentGroupSettingsMapping);
				} else if (currentSelectedNode instanceof AgentGroupsTreeNode) {
					// The whole agent group folder copies every mapping of the profile's active
					// configuration.
					ArrayList<AgentGroupSettingsMapping> agentGroupSettingsMappings = systemProfile.getActiveProfileConfig().getAgentGroupSettingsMappings();
					if (agentGroupSettingsMappings == null) continue;
					for (AgentGroupSettingsMapping agentGroupSettingsMapping : agentGroupSettingsMappings)
						agentGroupsToCopy.add(agentGroupSettingsMapping);
				} else if (currentSelectedNode instanceof ConfigurationTreeNode) {
					ConfigurationTreeNode configurationTreeNode = (ConfigurationTreeNode)currentSelectedNode;
					// The configuration is looked up by the node's id in the paired profile; when
					// it is missing the node adds nothing.
					ApplicationProfileConfig profileConfig = systemProfile.getProfileConfig(configurationTreeNode.getConfigurationId());
					if (profileConfig == null) continue;
					configurationsToCopy.add(profileConfig);
					// align the placement settings with those of the active configuration
					ArrayList<AgentGroupSettingsMapping> agentGroupSettingsMappings = profileConfig.getAgentGroupSettingsMappings();
					if (agentGroupSettingsMappings == null) continue;
					for (AgentGroupSettingsMapping agentGroupSettingsMapping : agentGroupSettingsMappings) {
						if (agentGroupSettingsMapping == null) continue;
						AgentSettingsConfig settingsConfig = agentGroupSettingsMapping.getSettingsConfig();
						if (settingsConfig == null) continue;
						// Each mapping's placement settings are adapted to the active
						// configuration's settings for the same agent group before the
						// configuration goes to the clipboard.
						settingsConfig.adaptPlacementSettings(systemProfile.getActiveProfileConfig().getAgentSettingsConfig(agentGroupSettingsMapping.getAgentGroup()));
					}
				} else if (currentSelectedNode instanceof ConfigurationsTreeNode) {
					ConfigurationsTreeNode configurationTreeNode = (ConfigurationsTreeNode)currentSelectedNode;
					configurationTreeNode.getSessionReferenceTreeNode().getSessionReference();
					// The configurations folder copies every non-null configuration of the
					// profile.
					for (ApplicationProfileConfig profileConfig : systemProfile.getProfileConfigs()) {
						if (profileConfig == null) continue;
						configurationsToCopy.add(profileConfig);
					}
				} else if (currentSelectedNode instanceof BusinessTransactionTreeNode) {
					BusinessTransactionTreeNode btNode = (BusinessTransactionTreeNode)currentSelectedNode;
					// Transaction configs are looked up by the node's display name; a missing
					// entry adds nothing.
					TransactionConfigReference transactionConfigReference = systemProfile.getTransactionConfigs().get(btNode.getName());
					if (transactionConfigReference != null) transactionsToCopy.add(transactionConfigReference);
				}
			}
			// Each non-empty group goes to the clipboard in its own call, in the order profiles,
			// agent groups, configurations, transactions.
			if (!profilesToCopy.isEmpty() )
				clipboardFeeder.sendToClipboard(profilesToCopy, SystemProfileTransfer.getInstance());
			if (!agentGroupsToCopy.isEmpty() )
				clipboardFeeder.sendToClipboard(agentGroupsToCopy, AgentGroupTransfer.getInstance());
			if (!configurationsToCopy.isEmpty() )
				clipboardFeeder.sendToClipboard(configurationsToCopy, ProfileConfigurationTransfer.getInstance());
			if (!transactionsToCopy.isEmpty() )
				clipboardFeeder.sendToClipboard(transactionsToCopy, TransactionConfigReferenceTransfer.getInstance());
		}
	}

}
