/*
 * Dashlet toolbar action with a settings icon that builds and opens a new PreferencesDialog on the
 * client shell each time it runs, going through the Client.exec path of its base class.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.client.preferences.PreferencesDialog;
import com.dynatrace.diagnostics.sdk.ClientUtils;

public class PreferencesAction extends AbstractDashletUiAction {

	public PreferencesAction() {
		super(MessageConstants.ACTION_PREFERENCES, ImageManager.getReference("toolbar/settings_32.png"));
	}

	@Override
	public void exec() {
		PreferencesDialog dlg = new PreferencesDialog(ClientUtils.getClientShell());
		dlg.open();
	}
}
