/*
 * Callback a location component calls with the new dashboard selection whenever it changes.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.location;

import com.dynatrace.diagnostics.client.dashboard.DashboardStorageEntry;

import java.util.List;

public abstract class DashboardSelectionTracker {
	abstract void selectionChanged(List<DashboardStorageEntry> entries);
}
