/*
 * Singleton action that closes the active dashboard. Its enabled state is recomputed from the
 * number of open dashboards on every activation, open and close event.
 */
package com.dynatrace.diagnostics.client.dashboard.actions;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.dashboard.ClientDashboardManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;

import org.eclipse.swt.SWT;

public final class CloseActiveDashboardAction extends AbstractActiveDashboardAction {

	private static CloseActiveDashboardAction instance = null;
	
	
	private CloseActiveDashboardAction() {
		
		super("&Close Dashboard", SWT.NONE);
		
		setId(this.getClass().getName());
		setActionDefinitionId(this.getClass().getName());

		// Replaces the base class's enabled state: the action is enabled only while more than one
		// dashboard is open.
		updateState();
	}
	
	@Override
	public void run() {

		Client.getDashboardManager().closeDashboard(getActiveDashboard());
	}
	
	@Override
	protected void activeDashboardChanged(DashboardInterface newActiveDashboard, DashboardInterface oldActiveDashboard) {

		super.activeDashboardChanged(newActiveDashboard, oldActiveDashboard);
		// Runs after the base listener has enabled the action by the null check, so the dashboard
		// count decides the final state.
		updateState();
	}
	
	@Override
	protected final void dashboardClosed(DashboardInterface dashboard) {

		updateState();
	}
	
	@Override
	protected final void dashboardOpened(DashboardInterface dashboard) {

		updateState();
	}
	
	private void updateState() {

		ClientDashboardManagerInterface dashboardManager = Client.getDashboardManager();

		// With exactly one open dashboard the action is disabled even though that dashboard is
		// active.
		this.setEnabled(dashboardManager.getOpenedDashboards().length > 1);
	}
	
	public static CloseActiveDashboardAction instance() {
		
		if(instance == null) {
			instance = new CloseActiveDashboardAction();
		}
		
		return instance;
	}
}
