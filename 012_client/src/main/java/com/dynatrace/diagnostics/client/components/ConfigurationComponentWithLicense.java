package com.dynatrace.diagnostics.client.components;

import com.dynatrace.diagnostics.sdk.ui.components.ConfigurationComponent;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

/**
 * Adds a license status on top of ConfigurationComponent; null means no status is known.
 */
public abstract class ConfigurationComponentWithLicense extends ConfigurationComponent{
	
	/**
	 * The last known license status
	 * Can now be used to control the functionality of the subclass
	 */
	protected LicenseResult licenseStatus = null;
	
	public ConfigurationComponentWithLicense(ConfigurationDialog configDialog,
			boolean isEditable, boolean permissionGranted) {
		// The short form starts with no license status.
		this(configDialog, isEditable, permissionGranted, null);
	}

	protected ConfigurationComponentWithLicense(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted, LicenseResult licenseStatus) {
		super(configDialog, isEditable, permissionGranted);
		this.licenseStatus = licenseStatus;
	}
}
