package com.dynatrace.diagnostics.sdk.security;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;

/**
 * Non-restricting permission checker interface that is used to expect permission requirements for
 * System Profile access.
 */
public interface PermissionExpecter
{

	/**
	 * Adds a System Profile Permission expectation for the current ExecutionContext (this must be an
	 * interval context, not a static context). This only works with system related ActionExecuters
	 * and PluginManagers, for self monitoring
	 *
	 * @param sessionReference
	 * @param permission
	 */
	void addRequiredSystemPermissions(SessionReference sessionReference, Permission... permission);

	/**
	 * Returns the required Management Permissions for the current ExecutionContext (this must be
	 * an interval context, not a static context).
	 */
	public Permission[] getRequiredManagementPermissions();

	/**
	 * Sets the required Management Permission expectations for the current ExecutionContext (this
	 * must be an interval context, not a static context). Note: this overrites all already required
	 * permissions.
	 *
	 * @param permissions
	 */
	public void setRequiredManagementPermissions(Permission... permissions);

	/**
	 * Returns the currently known System Permission Expectations.
	 */
	List<SystemPermissionExpection> getRequiredSystemPermissions();

	/**
	 * A interface wrapping a pair of a sessionReference string and required permissions related to
	 * that system profile
	 */
	interface SystemPermissionExpection
	{
		/**
		 * The System Profile session the permissions in getPermissions apply to.
		 */
		SessionReference getSessionReference();

		/**
		 * The permissions expected for that session, as passed to addRequiredSystemPermissions.
		 */
		Permission[] getPermissions();
	}
}
