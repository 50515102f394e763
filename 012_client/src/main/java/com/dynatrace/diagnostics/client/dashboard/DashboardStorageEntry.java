package com.dynatrace.diagnostics.client.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardLocation;

/**
 * A dashboard as the client remembers it between runs: its name, where it is stored and whether
 * it was the active one. Two entries are the same dashboard when name and location match.
 */
public class DashboardStorageEntry {

	private final String name;
	private final DashboardLocation dashboardLocation;
	private final boolean active;

	public DashboardStorageEntry(String name, DashboardLocation dashboardLocation, boolean active) {
		this.name = name;
		this.dashboardLocation = dashboardLocation;
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public DashboardLocation getDashboardLocation() {
		return dashboardLocation;
	}

	public boolean isActive() {
		return active;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DashboardStorageEntry)) {
			return false;
		}
		DashboardStorageEntry other = (DashboardStorageEntry) obj;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (dashboardLocation == null ? other.dashboardLocation == null : dashboardLocation.equals(other.dashboardLocation));
	}

	@Override
	public int hashCode() {
		return (name == null ? 0 : name.hashCode()) * 31 + (dashboardLocation == null ? 0 : dashboardLocation.hashCode());
	}
}
