/*
 * A tree node for one profile configuration. Its display name, image and unique identifier come
 * from the configuration id and the active flag set in the constructor. Copy and paste use the
 * profile-configuration transfer, and pasting is passed up to the parent node.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.portlets.dnd.ProfileConfigurationTransfer;
import com.dynatrace.diagnostics.sdk.resources.images.BaseImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.ApplicationProfileConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class ConfigurationTreeNode extends SessionContentTreeNode<ApplicationProfileConfig> {

	/**
	 * Equals the display name given to the constructor, and is used to look up the profile config
	 * and build identifiers.
	 */
	private String configurationId = null;
	/**
	 * Shown when the node is not active; the active image is kept by the superclass.
	 */
	private ImageReference imageInactive = null;
	private boolean isActive = false;
	
	/**
	 * The same string serves as display name and configuration id, so renaming the label also
	 * changes the id and lookups.
	 */
	public ConfigurationTreeNode(String configName, boolean isActive) {
		super(configName, BaseImageManager.instance().getImageReference("profile_a.gif"));
		this.configurationId = configName;
		this.isActive = isActive;
		this.imageInactive = BaseImageManager.instance().getImageReference("profile_d.gif");
	}
	
	/**
	 * For example, an active "Default" is shown as "Default  [active]" with two spaces, while an
	 * inactive one shows just "Default".
	 */
	public String getName() {
		if (this.isActive()) {
			return super.getName() + "  [active]";
		}
		return super.getName();
	}

	@Override
	public ImageReference getImage() {
		// Picks between the superclass's active image and the locally kept inactive image.
		if (this.isActive()) {
			return super.getImage();
		}
		return this.imageInactive;
	}
	
	@Override
	public String getTooltipText() {
		return super.getTooltipText();
	}
	
	public boolean isActive() {
		return this.isActive;
	}

	public String getConfigurationId() {
		return configurationId;
	}

	public Transfer getCopyTransfer() {
		return ProfileConfigurationTransfer.getInstance();
	}

	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		return new Transfer[] {ProfileConfigurationTransfer.getInstance()};
	}

	/**
	 * Always a one-element array; the element is whatever the application config returns for this
	 * id.
	 */
	public ApplicationProfileConfig[] getDataObject(ApplicationConfig applicationConfig) {
		return new ApplicationProfileConfig[] {applicationConfig.getProfileConfig(this.getConfigurationId())};
	}

	@Override
	public List<Permission> getDeletePermissions() {
		// Deleting a configuration needs only the permission to write the application config.
		List<Permission> perm = new ArrayList<Permission>(1);
		perm.add(Permission.WriteApplicationConfig);
		return perm;
	}

	/**
	 * The parent must be a SessionContentTreeNode; the cast fails otherwise.
	 */
	public void paste(ApplicationConfig applicationConfig, Object transferObject, boolean asOverride) {
		((SessionContentTreeNode<?>)this.getParent()).paste(applicationConfig, transferObject, asOverride);
	}

	/**
	 * Puts the parent's identifier, a colon and the configuration id together, for example
	 * "P:Default" under a parent "P".
	 */
	public String getUniqueIdentifier() {
		return this.getParentCockpitTreeNode().getUniqueIdentifier() + ":" + this.configurationId.toString();
	}

	/**
	 * Compares only the suffix, so any identifier ending in a colon and the configuration id
	 * matches whatever its parent part.
	 */
	public boolean isSimilar(String uniqueIdentifier) {
		return uniqueIdentifier.endsWith(":" + this.configurationId.toString());
	}

}
