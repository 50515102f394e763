package com.dynatrace.diagnostics.sdk.dashboard.internal;

/**
 * A configuration that says where dashboards are stored (the client's configuration, a server's
 * configuration).
 */
public interface DashboardStorageConfigInterface {
}
