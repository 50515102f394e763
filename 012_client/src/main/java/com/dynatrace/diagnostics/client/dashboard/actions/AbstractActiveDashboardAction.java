/*
 * Base for dashboard actions that follow which dashboard is active. The field starts from the
 * dashboard manager's current active dashboard, and the action is enabled only while one exists. A
 * state listener registered in the constructor keeps both in step. On each activation the field is
 * updated before the activeDashboardChanged hook runs, so a subclass that reads getActiveDashboard
 * there already sees the new dashboard. Open and close events are passed on unchanged to
 * dashboardOpened and dashboardClosed.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.DashboardStateAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

public abstract class AbstractActiveDashboardAction extends AbstractAction {

	/**
	 * Field initializers run after the super constructor but before the constructor body, so the
	 * enabling check below already sees this value.
	 */
	private DashboardInterface activeDashboard = Client.getDashboardManager().getActiveDashboard();
	
	
	public AbstractActiveDashboardAction(String text, int style) {
		super(text, style);
		setEnabled(activeDashboard != null);

		// dashboard actions need to know about dashboard state changes
		// and might need to change their state at a dashboard state change
		Client.getDashboardManager().addStateListener(new DashboardStateAdapter() {

			@Override
			public void activated(DashboardInterface newActiveDahshboard, DashboardInterface oldActiveDashboard) {
				
				// Enabled state follows the new dashboard: a null activation disables the action.
				AbstractActiveDashboardAction.this.setEnabled(newActiveDahshboard != null);
				AbstractActiveDashboardAction.this.activeDashboard = newActiveDahshboard;
				// The field was just assigned, so the first argument equals newActiveDahshboard.
				AbstractActiveDashboardAction.this.activeDashboardChanged(activeDashboard, oldActiveDashboard);
			}

			@Override
			public void closed(DashboardInterface dashboard) {
				
				AbstractActiveDashboardAction.this.dashboardClosed(dashboard);
			}

			@Override
			public void opened(DashboardInterface dashboard) {
				
				AbstractActiveDashboardAction.this.dashboardOpened(dashboard);
			}

		});
	}

	/**
	 * Empty hooks; subclasses override only the events they need.
	 */
	protected void activeDashboardChanged(DashboardInterface newActiveDashboard, DashboardInterface oldActiveDashboard) {}

	protected void dashboardClosed(DashboardInterface dashboard) {}
	
	protected void dashboardOpened(DashboardInterface dashboard) {}
	
	protected DashboardInterface getActiveDashboard() {
		return activeDashboard;
	}
	
}
