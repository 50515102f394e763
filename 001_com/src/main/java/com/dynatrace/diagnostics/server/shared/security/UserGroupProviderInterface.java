package com.dynatrace.diagnostics.server.shared.security;

/**
 * Lookup of user groups by name; restoring a UserPermissionConfig registers that config under this
 * type in the cache.
 */
public interface UserGroupProviderInterface {

	/**
	 * Retrieves a user group by its name.
	 * 
	 * @param name
	 *            user group name
	 * @return the found user group or <code>null</code> if no group can be found
	 */
	public UserGroup getUserGroup(String name);

}
