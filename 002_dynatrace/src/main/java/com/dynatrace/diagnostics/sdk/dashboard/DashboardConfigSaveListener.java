package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Told when storing a dashboard has ended: whether it was stored, with the settings, name and
 * location it was stored under.
 */
public interface DashboardConfigSaveListener {

	void notifiyDashboardSaved(boolean saved, DashboardConfig savedConfig, String name, DashboardLocation location);
}
