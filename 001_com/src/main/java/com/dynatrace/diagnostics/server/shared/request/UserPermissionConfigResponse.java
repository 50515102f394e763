package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.shared.security.UserPermissionConfig;

/**
 * Class holding information about user config, supposed to be returned by server for {@link UserPermissionConfigRequest}
 * 
 */
public class UserPermissionConfigResponse extends InternalPortletResponse {

	/**
	 * Null until setUserPermissionConfig runs. The identifier comes from the caller rather than
	 * being fixed by this class.
	 */
	private UserPermissionConfig userPermissionConfig;
	/**
	 * Class constructor of {@link UserPermissionConfigResponse}
	 * 
	 * @param requestIdentifier
	 *            The request identifier
	 */
	public UserPermissionConfigResponse(InternalRequestResponseIdentifier requestIdentifier) {
		super(requestIdentifier);
	}

	/**
	 * @return the userPermissionConfig
	 */
	public UserPermissionConfig getUserPermissionConfig() {
		return userPermissionConfig;
	}

	/**
	 * @param userPermissionConfig
	 *            the userPermissionConfig to set
	 */
	public void setUserPermissionConfig(UserPermissionConfig userPermissionConfig) {
		this.userPermissionConfig = userPermissionConfig;
	}

	
}
