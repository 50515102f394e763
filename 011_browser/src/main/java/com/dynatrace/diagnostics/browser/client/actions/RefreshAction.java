/*
 * Toolbar refresh action that asks the viewer's client to refresh its session. It uses its class
 * name as its id and command definition id, calls setIsUsingGlobalHotKey, and registers itself
 * with the action bar advisor.
 */
package com.dynatrace.diagnostics.browser.client.actions;

import com.dynatrace.diagnostics.browser.client.ImageManager;
import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.client.Client;

public class RefreshAction extends AbstractDashletUiAction {

	public RefreshAction() {
		super(MessageConstants.ACTION_REFRESH);
		setIsUsingGlobalHotKey();
		setText(MessageConstants.ACTION_REFRESH);
		setId(this.getClass().getName());
		setActionDefinitionId(this.getClass().getName());
		setImageReference(ImageManager.getReference("toolbar/refresh.png"));
		Client.getActionBarAdvisor().registerAction(this);
	}

	public void exec() {
		// No null check here, so the viewer must already have a client when this runs.
		getViewer().getClient().refreshSession();
	}

}
