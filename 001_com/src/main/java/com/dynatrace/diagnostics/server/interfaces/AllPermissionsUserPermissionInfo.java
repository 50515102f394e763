/*
 * Provides one shared permission-info object that reports itself as a system user and grants the
 * single AllPermissions permission for any session.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.server.shared.security.UserPermissionInfo;

import java.util.Collections;
import java.util.Set;

public final class AllPermissionsUserPermissionInfo extends UserPermissionInfo {
	
	private static final AllPermissionsUserPermissionInfo sharedInstance = new AllPermissionsUserPermissionInfo();
	
	/**
	 * Package-private, so callers outside this package use the shared object from instance(); the
	 * fixed name "Webui" is passed to the base class.
	 */
	AllPermissionsUserPermissionInfo() {
		super("Webui");
	}
	
	public static AllPermissionsUserPermissionInfo instance() {
		return sharedInstance;
	}
	
	@Override
	public boolean isSystemUser() {
		return true;
	}
	
	@Override
	public Set<Permission> collectSystemPermissions(LiveSessionReference session) {
		// Returns an immutable one-element set, so callers can't add to it; the session argument
		// is not used.
		return Collections.singleton(Permission.AllPermissions);
	}
}
