/*
 * Carries server status back to a caller as a plain holder. It holds node and skipped-event
 * counters, repository state, a license text and dashboard storage states. Until their setters
 * run, the fields default to 0, 0, null, "Unknown" and an empty list. Each setter simply replaces
 * the stored value.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfigStorageState;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Server status information.
 * Contains node counters, skipped events, repository state and license info.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ServerStatusInfoResponse {
    private long totalNodeCount = 0L;
    private long skippedEventsCount = 0L;
    private RepositoryStateInfo repositoryStateInfo;
    /**
     * Reads "Unknown" unless setLicenseInfo supplies a value; a null passed in is stored as given.
     */
    private String licenseInfo = "Unknown";
    /**
     * The storage states of the dashboards named in the request; empty until set.
     */
    private List<DashboardConfigStorageState> dashboardConfigStorageStates = new ArrayList<DashboardConfigStorageState>();

	public List<DashboardConfigStorageState> getDashboardConfigStorageStates() {
		// The stored list itself is returned, so changes a caller makes to it are seen by every
		// later reader.
		return dashboardConfigStorageStates;
	}

	public void setDashboardConfigStorageStates(List<DashboardConfigStorageState> dashboardConfigStorageStates) {
		// The given list replaces the default empty list by reference, so a null argument makes
		// the getter return null.
		this.dashboardConfigStorageStates = dashboardConfigStorageStates;
	}
    
	public void setRepositoryStateInfo(RepositoryStateInfo repositoryStateInfo) {
		this.repositoryStateInfo = repositoryStateInfo;
	}
	public RepositoryStateInfo getRepositoryStateInfo() {
		return repositoryStateInfo;
	}
	public long getTotalNodeCount() {
		return totalNodeCount;
	}
	public void setTotalNodeCount(long totalNodeCount) {
		this.totalNodeCount = totalNodeCount;
	}
	public long getSkippedEventsCount() {
		return skippedEventsCount;
	}
	public void setSkippedEventsCount(long skippedEventsCount) {
		this.skippedEventsCount = skippedEventsCount;
	}
	
	public String getLicenseInfo() {
		return licenseInfo;
	}
	
	public void setLicenseInfo(String licenseInfo) {
		this.licenseInfo = licenseInfo;
	}
    
}
