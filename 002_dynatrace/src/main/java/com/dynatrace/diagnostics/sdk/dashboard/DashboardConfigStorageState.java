/*
 * Carries what is known of one stored dashboard in four plain fields with getters and setters, and
 * compares states by their id, name and revision.
 */
package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.UUID;

/**
 * What the server knows of a stored dashboard: its id and name, the revision stored, and whether
 * it was changed since it was opened.
 */
public class DashboardConfigStorageState {

	private UUID dashboardId;
	private String dashboardName;
	private UUID dashboardRevision;
	private boolean dirty;

	public UUID getDashboardId() {
		return dashboardId;
	}

	public void setDashboardId(UUID dashboardId) {
		this.dashboardId = dashboardId;
	}

	public String getDashboardName() {
		return dashboardName;
	}

	public void setDashboardName(String dashboardName) {
		this.dashboardName = dashboardName;
	}

	public UUID getDashboardRevision() {
		return dashboardRevision;
	}

	public void setDashboardRevision(UUID dashboardRevision) {
		this.dashboardRevision = dashboardRevision;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DashboardConfigStorageState)) {
			return false;
		}
		DashboardConfigStorageState other = (DashboardConfigStorageState) obj;
		// The dirty flag is left out, so two states that differ only in that flag are equal and
		// share a hash code.
		return equal(dashboardId, other.dashboardId) && equal(dashboardName, other.dashboardName)
				&& equal(dashboardRevision, other.dashboardRevision);
	}

	private static boolean equal(Object a, Object b) {
		// Two nulls match; a null and a non-null value never do.
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals with multiplier 31, counting a null field as 0,
		// so equal states always hash alike.
		int hash = dashboardId == null ? 0 : dashboardId.hashCode();
		hash = 31 * hash + (dashboardName == null ? 0 : dashboardName.hashCode());
		return 31 * hash + (dashboardRevision == null ? 0 : dashboardRevision.hashCode());
	}
}
