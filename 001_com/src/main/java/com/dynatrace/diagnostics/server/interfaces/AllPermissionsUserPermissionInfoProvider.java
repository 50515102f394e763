/*
 * Hands out the shared all-permissions info object and answers user-id queries from it; both id
 * getters return the same value.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfoProvider;

public final class AllPermissionsUserPermissionInfoProvider implements UserPermissionInfoProvider {
	
	private final AllPermissionsUserPermissionInfo userPermissionInfo = AllPermissionsUserPermissionInfo.instance();
	
	@Override
	public UserPermissionInfo getUserPermissionInfo() {
		return userPermissionInfo;
	}
	
	@Override
	public String getUserIdString() {
		return userPermissionInfo.getUserId();
	}
	
	@Override
	public String getUserId() {
		return userPermissionInfo.getUserId();
	}
	
	@Override
	public String getRemoteHost() {
		// No remote host is tracked, so callers get an empty string, not null.
		return "";
	}
}
