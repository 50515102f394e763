/*
 * Check-box action that shows or hides the sidebar. Its checked state starts from the client's
 * stored flag. JFace toggles a check-box action's state before calling run. So run reads the new
 * state and applies it together to the window, the stored flag, and the shell's visibility and
 * pinning.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public class QuickMenuBarControlAction extends AbstractAction {

	private static QuickMenuBarControlAction instance;

	public static QuickMenuBarControlAction instance() {
		if (instance == null) {
			instance = new QuickMenuBarControlAction();
		}
		return instance;
	}

	private QuickMenuBarControlAction() {
		super("Show Side&bar", AS_CHECK_BOX); //$NON-NLS-1$
		setId(getClass().getName());
		setActionDefinitionId(getClass().getName());
		setChecked(Client.isShowingQuickMenuBar());
	}

	@Override
	public void run() {
		boolean isChecked = isChecked();
		Client.getWindowAdvisor().showQuickMenuBar(isChecked, isChecked, isChecked);
		Client.setShowingQuickMenuBar(isChecked);
		Client.setQuickMenuBarShellVisible(isChecked);
		// pinned = visible
		Client.setQuickMenuBarShellPinned(isChecked);
	}

}
