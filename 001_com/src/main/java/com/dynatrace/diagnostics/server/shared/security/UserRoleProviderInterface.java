package com.dynatrace.diagnostics.server.shared.security;

/**
 * Class to provide access to the roles (used by UserRoleSystemMapping for example)
 */
public interface UserRoleProviderInterface {

	/**
	 * get User role for the given name
	 * @param name User role name
	 * @return User role
	 */
	public BaseRole getRole(String name);
	
}
