/*
 * A tree node that groups all profile configurations. Copy returns every profile config in the
 * application config, paste hands ApplicationProfileConfig objects up to a LiveSessionTreeNode
 * parent, and its identifier is the parent's identifier with ":configurations" added.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.portlets.dnd.ProfileConfigurationTransfer;
import com.dynatrace.diagnostics.sdk.dashboard.copypaste.IdentityResolver;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.Collection;

import org.eclipse.swt.dnd.Transfer;

public class ConfigurationsTreeNode extends SessionContentTreeNode<ApplicationProfileConfig> implements IdentityResolver {
	
	/**
	 * Fixed label and image; the package-private constructor limits creation to this package.
	 */
	ConfigurationsTreeNode() {
		super("Configurations", BaseImageManager.instance().getImageReference("profiles.gif"));
	}
	
	@Override
	public Transfer getCopyTransfer() {
		return ProfileConfigurationTransfer.getInstance();
	}

	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		return new Transfer[] {ProfileConfigurationTransfer.getInstance()};
	}

	/**
	 * Gives null both for a null and for an empty collection, so callers never receive an empty
	 * array.
	 */
	@Override
	public ApplicationProfileConfig[] getDataObject(ApplicationConfig applicationConfig) {
		Collection<ApplicationProfileConfig> profileConfigs = applicationConfig.getProfileConfigs();
		
		if (profileConfigs == null) {
			return null;
		}
		
		if (profileConfigs.isEmpty()) {
			return null;
		}
		
		return profileConfigs.toArray(new ApplicationProfileConfig[profileConfigs.size()]);
	}

	/**
	 * Does nothing, without an error, when the object is null or not an ApplicationProfileConfig,
	 * or when the parent is missing or not a LiveSessionTreeNode. Otherwise the live session node
	 * does the paste.
	 */
	@Override
	public void paste(ApplicationConfig applicationConfig, Object transferObject, boolean asOverride) {
		
		if (transferObject == null) {
			return;
		}
		
		if (!(transferObject instanceof ApplicationProfileConfig)) {
			return;
		}
		
		TreeNodeInterface parentNode = this.getParent();
		
		if (parentNode == null) {
			return;
		}
		
		if (!(parentNode instanceof LiveSessionTreeNode)) {
			return;
		}
		
		((LiveSessionTreeNode)parentNode).paste(applicationConfig, transferObject, asOverride);
	}

	@Override
	public String getUniqueIdentifier() {
		// For a parent identifier "P" this yields "P:configurations".
		return this.getParentCockpitTreeNode().getUniqueIdentifier() + ":configurations";
	}
	
}
