/*
 * Checkbox action that switches night mode. It starts checked when the client config has night
 * mode on.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.domain.configuration.client.ClientConfigManager;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public class NightModeAction extends AbstractAction {

	private static NightModeAction instance = null;


	public static NightModeAction instance() {
		
		if (instance == null) {
			instance = new NightModeAction();
		}

		return instance;
	}

	/**
	 * The constructor is public, so instances other than the shared one from instance() can exist.
	 */
	public NightModeAction() {
		
		super("&Night Mode", AbstractAction.AS_CHECK_BOX);
		updateState();
	}


	@Override
	public void run() {
		
		// The config is updated first, the theme is applied next, and the configuration is stored
		// last.
		Client.getClientConfig().setNightModeEnabled(isChecked());
		
		Client.getWindowAdvisor().applyTheme();
		
		ClientConfigManager.getInstance().storeCurrentConfiguration(true);
	}


	private void updateState() {
		
		setChecked(Client.getClientConfig().isNightModeEnabled());
	}
}
