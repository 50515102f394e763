/*
 * Answers whether access to a named dashboard with the given owner meets a required permission
 * level.
 */
package com.dynatrace.diagnostics.server.shared.security;

public interface DashboardPermissionChecker {

	public boolean hasDashboardPermission(String dashboard, String ownerUserId, DashboardPermissionMapping.DashboardPermission requiredPermission);
}
