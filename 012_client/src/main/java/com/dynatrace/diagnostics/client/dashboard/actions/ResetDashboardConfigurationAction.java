/*
 * Asks the user to confirm, then resets the active dashboard's configuration through the dashboard
 * manager; declining leaves everything unchanged. A single instance is created lazily, and it
 * always acts on whichever dashboard is active when run is called.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

public class ResetDashboardConfigurationAction extends AbstractActiveDashboardAction {
    private static ResetDashboardConfigurationAction instance;

    private ResetDashboardConfigurationAction() {
        super("&Reset Dashboard...", IAction.AS_UNSPECIFIED);
    }

    public static ResetDashboardConfigurationAction instance() {
        if (instance == null) {
			instance = new ResetDashboardConfigurationAction();
		}
        return instance;
    }

    @Override
    public void run() {
        boolean answer = MessageDialog.openQuestion(Client.getShell(), "Reset Dashboard",
				"Do you want to reset the current Dashboard configuration?");
        if (answer) {
            Client.getDashboardManager().resetActiveDashboard();
        }
    }
}
