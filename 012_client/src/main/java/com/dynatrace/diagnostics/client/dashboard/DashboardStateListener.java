package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardInterface;

/**
 * Listener interface to watch dashboard state changes.
 */
public interface DashboardStateListener {

	/**
	 * Invoked when a dashboard was opened like if it was created or opened from server.
	 * @param dashboard the newly opened dashboard
	 */
	void opened(DashboardInterface dashboard);

	/**
	 * Invoked when a dashboard was closed.
	 * @param dashboard the dashboard that was closed
	 */
	void closed(DashboardInterface dashboard);

	/**
	 * Invoked when a dashboard was activated. No dashboard may be active when this methods is called for
	 * the first time.
	 * Also, this method is called when a dashboard is replaced with a new dashboard (after a save action)
	 * if the old dashboard had been active before.
	 * @param newActiveDashboard the currently active dashboard or <code>null</code> when no more
	 *        dashboards are available
	 * @param oldActiveDashboard the previously active dashboard that has been deactivated (if any, see
	 *        description)
	 * @see #replaced(DashboardInterface, DashboardInterface)
	 */
	void activated(DashboardInterface newActiveDashboard, DashboardInterface oldActiveDashboard);

	/**
	 * Invoked when dashboard was replaced with a new one, e.g. when saving a dashboard.
	 * If the active dashboard was replaced, the dashboard stays active.
	 * @param newDashboard new dashboard replacing the old one
	 * @param oldDashboard old dashboard that was replaced
	 */
	void replaced(DashboardInterface newDashboard, DashboardInterface oldDashboard);
}
