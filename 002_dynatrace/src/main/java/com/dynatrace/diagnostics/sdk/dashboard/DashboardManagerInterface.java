package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.UUID;

/**
 * The client's open dashboards, of which one is active.
 */
public interface DashboardManagerInterface {

	/**
	 * Told on each change of a property that requires the dashlet to refresh; says whether the
	 * caller is the UI thread (and may refuse a call from any other thread by throwing).
	 */
	interface RequiresRefreshThreadInspector {
		boolean isUiThread(Thread caller);
	}

	/** The dashboard shown; null if none is open. */
	DashboardInterface getActiveDashboard();

	/** The dashlet of the active dashboard that has the focus; null if none has. */
	PortletInterface getActivePortlet();

	DashboardInterface[] getOpenedDashboards();

	/** The opened dashboard with the id; null if none is opened. */
	DashboardInterface getOpenedDashboard(UUID dashboardId);

	/** A new dashboard configuration with the default layout and dashlet. */
	DashboardConfig createDefaultDashboardConfig();

	void openDashboard(DashboardInterface dashboard);

	void closeDashboard(DashboardInterface dashboard);

	void activateDashboard(DashboardInterface dashboard, boolean forceActivation);

	/** Whether the active dashboard is the zero dashboard. */
	default boolean isZeroDashboardActive() {
		DashboardInterface active = getActiveDashboard();
		return active != null && active.getConfig() != null && active.getConfig().isTypeZero();
	}
}
