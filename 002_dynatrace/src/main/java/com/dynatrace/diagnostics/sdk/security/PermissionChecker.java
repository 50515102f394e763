package com.dynatrace.diagnostics.sdk.security;

/**
 * Tells whether the current user holds permissions.
 */
public interface PermissionChecker {

	/**
	 * @return true if the user holds every one of the permissions
	 */
	boolean hasPermission(Permission... permissions);
}
