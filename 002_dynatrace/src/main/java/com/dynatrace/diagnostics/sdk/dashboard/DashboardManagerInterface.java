package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * The client's open dashboards, of which one is active.
 */
public interface DashboardManagerInterface {

	/** The dashboard shown; null if none is open. */
	DashboardInterface getActiveDashboard();

	/** The dashlet of the active dashboard that has the focus; null if none has. */
	PortletInterface getActivePortlet();
}
