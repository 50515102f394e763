package com.dynatrace.diagnostics.server.shared.security;

/**
 * User permission info provider.
 */
public interface UserPermissionInfoProvider {

	/**
	 * @return UserPermissionInfo object
	 */
	public UserPermissionInfo getUserPermissionInfo();

	/**
	 * @return the user ID as String
	 */
	public String getUserIdString();

	/**
	 * @return userId
	 */
	public String getUserId();

	/**
	 * @return the remote host
	 */
	public String getRemoteHost();
	
}
