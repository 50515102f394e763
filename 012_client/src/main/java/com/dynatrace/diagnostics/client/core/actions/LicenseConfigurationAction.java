/*
 * Singleton action that opens the server preferences dialog in license mode. run opens it for all
 * registered server managers. checkLicense loads one server's license status asynchronously and
 * opens the dialog from a UI callback. The callback opens the dialog when the protection id is not
 * 2, when an activation or expiry warning is flagged, or when an embedded server's user id fails
 * the license checkout check.
 */
package com.dynatrace.diagnostics.client.core.actions;

import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.ManageServerPreferencesAction;
import com.dynatrace.diagnostics.client.communication.ServerCommunicationManager;
import com.dynatrace.diagnostics.client.communication.UiSynchedCallListener;
import com.dynatrace.diagnostics.client.communication.configuration.ServerPreferencesDialog;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.client.util.LicenseUtils;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.server.shared.LicenseResult;

import java.util.List;

/**
 * Shows the server preferences dialog in license mode.
 * 
 */
public class LicenseConfigurationAction extends AbstractAction {

	/**
	 * Created lazily on first call with no synchronization, so instance() is meant for one thread.
	 */
	private static LicenseConfigurationAction instance = null;

	/**
	 * Holds the last result received by checkLicense; it is written in the UI callback.
	 */
	private LicenseResult licenseResult = null;

	/**
	 * Singleton access.
	 * 
	 * @return a shared instance of LicenseConfigurationAction.
	 */
	public static LicenseConfigurationAction instance() {
		if (instance == null) {
			instance = new LicenseConfigurationAction();
		}
		return instance;
	}

	/**
	 * Instantiates and initializes the Action.
	 */
	private LicenseConfigurationAction() {
		setText("&License..."); 
		setId(this.getClass().getName());
		setToolTipText("Show License Information");
		setEnabled(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
		List<ServerCommunicationManager> serverCommunicationManagers = CommunicationRegistry.getInstance().getServerCommunicationManagers();
		// With no manager list, nothing is shown.
		if (serverCommunicationManagers == null) {
			return;
		}
		
		ManageServerPreferencesAction action = ManageServerPreferencesAction.instance();
		action.editServerPreferences(serverCommunicationManagers, ServerPreferencesDialog.ServerConfigurationMode.license );
	}

	/**
	 * checks the license status of the server and opens the server preferences in license mode
	 * if the license is not valid, has a date warning or cannot be checked out for an embedded server.
	 * 
	 * @param serverCommunicationManager
	 */
	public void checkLicense( final ServerCommunicationManager serverCommunicationManager ) {
		serverCommunicationManager.loadLicenseStatus(new UiSynchedCallListener<LicenseResult>() {
			@Override
			protected void handleReturnValueInUI( LicenseResult returnValue ) {
				// The result is kept in the field before any check, so it is stored even when no
				// dialog opens.
				licenseResult = returnValue;
				// A null result skips the first two checks but still reaches the embedded server
				// check below.
				if (licenseResult != null) {
					if (licenseResult.getState().getProtectionId() != 2) {
						ManageServerPreferencesAction action = ManageServerPreferencesAction.instance();
						action.editServerPreferences(serverCommunicationManager, ServerPreferencesDialog.ServerConfigurationMode.license );
						return;
					} else if (licenseResult.isLicenseActivationDateWarn() || licenseResult.isLicenseExpireDateWarn() ) {
						ManageServerPreferencesAction action = ManageServerPreferencesAction.instance();
						action.editServerPreferences(serverCommunicationManager, ServerPreferencesDialog.ServerConfigurationMode.license );
						return;
					}
				}
				// All four conditions must hold; a null connection config or null user id skips
				// the checkout check, and the callback ends without a dialog.
				if (serverCommunicationManager.getServerConnectionConfig() != null &&
						ServerConnectionConfig.isEmbeddedServer(serverCommunicationManager.getServerConnectionConfig().getServerAddress(), serverCommunicationManager.getServerConnectionConfig().getServerPort()) &&
						serverCommunicationManager.getServerConnectionConfig().getUserId() != null &&
						!LicenseUtils.checkLicenseCheckout(serverCommunicationManager.getServerConnectionConfig().getUserId())) {
					ManageServerPreferencesAction action = ManageServerPreferencesAction.instance();
					action.editServerPreferences(serverCommunicationManager, ServerPreferencesDialog.ServerConfigurationMode.license);
					return;
				}

			}

			@Override
			public boolean showInDialog() {
				return false;
			};

			@Override
			protected boolean runAsyncInUI() {
				return true;
			};
		}, true);
	}
}
