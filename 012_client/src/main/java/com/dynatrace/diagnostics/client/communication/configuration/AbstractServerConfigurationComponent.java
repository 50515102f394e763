package com.dynatrace.diagnostics.client.communication.configuration;

import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.ServerPreferencesSet;
import com.dynatrace.diagnostics.client.components.ConfigurationComponentWithLicense;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.dialogs.ConfigurationDialog;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

public abstract class AbstractServerConfigurationComponent extends ConfigurationComponentWithLicense {
	/**
	 * used to store the current input of type {@link ServerPreferencesSet(s)}
	 */
	protected ServerPreferencesSet input = null;
	
	/**
	 * stores if the embedded server is being used (e. g. Home-Server)
	 */
	protected boolean isEmbeddedServer = false;

	protected AbstractServerConfigurationComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted) {
		super(configDialog, isEditable, permissionGranted);
	}
	
	protected AbstractServerConfigurationComponent(ConfigurationDialog configDialog, boolean isEditable, boolean permissionGranted, LicenseResult licenseStatus){
		super(configDialog, isEditable, permissionGranted, licenseStatus);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void receiveContext(Object context) {
		this.setInput((ServerPreferencesSet)context);
	}

	public void setInput(ServerPreferencesSet input) {
		this.input = input;
		// Permission is cleared before the null check, so a null input leaves the component
		// without permission instead of keeping the previous input's grant.
		this.permissionGranted = false;
		// Connection state, license status, permission and the embedded flag all come from the
		// input's communication manager; on null input isEmbeddedServer and licenseStatus keep
		// their previous values.
		if(this.input != null) {
			setEnabled(input.getServerCommunicationManager().isConnected());
			this.licenseStatus = input.getServerCommunicationManager().getLicenseStatus();
			this.permissionGranted = getPermissionGranted(input.getServerCommunicationManager());
			this.isEmbeddedServer = input.getServerCommunicationManager().isEmbeddedServer();
		} else {
			setEnabled(false);
		}
	}
	public ServerPreferencesSet getInput() {
		return this.input;
	}
	
	/**
	 * Returns the permissions that is needed to execute the task.
	 * @return the needed permission or null, if none is required.
	 */
	protected Permission[] getRequiredPermissions() {
		// This null is passed as-is to hasPermission; subclasses override it to name what they
		// need.
		return null;
	}
	
	private boolean getPermissionGranted(ServerCommunicationManager communicationManager){
		if(communicationManager == null){
			return true; // no permission check in that case
		}
		return communicationManager.hasPermission(getRequiredPermissions());
	}
	
	public boolean isEmbeddedServer() {
		return this.isEmbeddedServer;
	}
}
