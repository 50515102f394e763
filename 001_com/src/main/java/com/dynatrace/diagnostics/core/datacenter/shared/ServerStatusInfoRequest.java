/*
 * Request object the client fills with dashboard storage states; the list is created once, grows
 * only through addDashboardConfigStorageState, and the getter returns the live list, not a copy.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigStorageState;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the server status; carries the storage states of the dashboards the client has open.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ServerStatusInfoRequest {

	private final List<DashboardConfigStorageState> dashboardConfigStorageStates = new ArrayList<DashboardConfigStorageState>();

	public void addDashboardConfigStorageState(DashboardConfigStorageState dashboardConfigStorageState) {
		dashboardConfigStorageStates.add(dashboardConfigStorageState);
	}

	public List<DashboardConfigStorageState> getDashboardConfigStorageStates() {
		return dashboardConfigStorageStates;
	}
}
