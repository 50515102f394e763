package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;

/**
 * Default implementation of a dashboard state listener to allow subclasses only implementing
 * needed methods.
 */
public abstract class DashboardStateAdapter implements DashboardStateListener {

	@Override
	public void opened(DashboardInterface dashboard) {
	}

	@Override
	public void closed(DashboardInterface dashboard) {
	}

	@Override
	public void activated(DashboardInterface newActiveDashboard, DashboardInterface oldActiveDashboard) {
	}

	@Override
	public void replaced(DashboardInterface newDashboard, DashboardInterface oldDashboard) {
		// if the replaced dashboard is the active one -> inform listener about the activation
		if (ClientUtils.isRunning()) {
			DashboardInterface activeDashboard = Client.getDashboardManager().getActiveDashboard();
			// Only when the client is running and the replaced (or replacing) dashboard is
			// active; replacing an inactive dashboard, or none active, produces no activated() call.
			if (activeDashboard != null && (activeDashboard == oldDashboard || activeDashboard == newDashboard)) {
				activated(newDashboard, oldDashboard);
			}
		}
	}
}
