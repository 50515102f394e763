/*
 * Provides the single Client Preferences menu action. Running it edits a copy of the current
 * ClientConfig in the preferences dialog, so cancelling leaves the live config untouched. On OK
 * the copy is stored only if it or its plugin project config is dirty. When the report directory
 * changed, the report manager is cleaned up before storing and initialized again afterwards.
 */
package com.dynatrace.diagnostics.client.domain.configuration.client;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import org.eclipse.jface.window.Window;

public class EditClientConfigurationAction extends AbstractAction {

	private static EditClientConfigurationAction instance = null;

	/**
	 * Created lazily on first call; later calls return that same instance.
	 */
	public static EditClientConfigurationAction instance() {
		if (instance == null) {
			instance = new EditClientConfigurationAction();
		}
		return instance;
	}

	private EditClientConfigurationAction() {
		super("&Client Preferences..."); //$NON-NLS-1$

		setId(getClass().getName());
		setImageDescriptor(ImageManager.instance().getImageDescriptor("preferences.gif")); //$NON-NLS-1$
		setEnabled(true);
	}

	@Override
	public void run() {
		ClientConfig clientConfig = Client.getClientConfig();

		ClientConfig clientConfigClone = null;
		try {
			clientConfigClone = (ClientConfig) clientConfig.copy();
		} catch (ObjectCopyException e) {
			// If the config cannot be copied the action ends without opening the dialog.
			return;
		}

		ClientPreferencesDialog clientPreferencesDialog = new ClientPreferencesDialog(Client.getShell());
		clientPreferencesDialog.setClientConfig(clientConfigClone);

		ClientPreferencesDialog.ClientConfigurationMode configurationMode = ClientPreferencesDialog.ClientConfigurationMode.settings;
		int returnVal = clientPreferencesDialog.openContent(configurationMode);

		// Both -1 and CANCEL discard the copy unstored.
		if (returnVal == -1 || returnVal == Window.CANCEL) {
			return;
		}

		// A missing plugin project config counts as clean.
		if (!clientConfigClone.isDirty() && (clientConfigClone.getPluginProjectConfig() == null || !clientConfigClone.getPluginProjectConfig().isDirty())) {
			Client.logInfo("Skipping storage of client configurations"); //$NON-NLS-1$
			return;
		}

		// check if report directory has been changed
		boolean reportDirDirty = !clientConfig.getDirectoryReport().getAbsolutePath().equals(clientConfigClone.getDirectoryReport().getAbsolutePath());

		// in that case -> clean up the report manager before storing the new configuration
		if (reportDirDirty) {
			Client.cleanUpReportManager();
		}

		// The directory check compares absolute-path strings of the live and copied configs;
		// cleanup runs before this store and initialization after it.
		Client.getConfigManager().setConfiguration(clientConfigClone);

		// initialize report manager only if report directory has been changed
		if (reportDirDirty) {
			Client.initializeReportManager();
		}

	}
}
