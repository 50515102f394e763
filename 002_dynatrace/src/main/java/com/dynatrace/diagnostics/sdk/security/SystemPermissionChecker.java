package com.dynatrace.diagnostics.sdk.security;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

/**
 * Interface that allows to check for Special System Permissions
 */
public interface SystemPermissionChecker extends PermissionChecker, RequestResponseHandlerAdapter
{
	/**
	 * Checks if the current PluginManager/ActionManager/Plugin is Allowed to access a system Profile.<br>
	 * This only works with ActionExecutors and PluginManagers<br>
	 *
	 * @param sessionReference
	 *            referencing the user profile
	 * @param permissions
	 *            that should be checked
	 * @return true if the permission is allowed
	 */
	boolean hasSystemPermission(SessionReference sessionReference, Permission... permissions);

	/**
	 * Checks if the current PluginManager/ActionManager/Plugin has explicit permission to access a system profile.<br>
	 * This only works with ActionExecutors and PluginManagers.<br>
	 * If the current context of PluginManager/ActionManager/Plugin has any system permission, this method will return
	 * true.
	 *
	 * @param sessionReference
	 *            reference of the session to be checked for
	 * @return true if permission exists
	 */

	boolean hasAnySystemPermission(SessionReference sessionReference);

}
