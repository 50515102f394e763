package com.dynatrace.diagnostics.sdk.security;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the permissions that plug-ins add (e.g. one per custom analyzer). A custom
 * permission applies to system profiles and has medium risk.
 */
public final class CustomPermission {

	private static final CustomPermission INSTANCE = new CustomPermission();

	private final Map<String, Permission> permissions = new LinkedHashMap<String, Permission>();

	private CustomPermission() {
	}

	public static CustomPermission instance() {
		return INSTANCE;
	}

	/**
	 * Registers a custom permission, or returns the one registered under the id before.
	 *
	 * @throws IllegalArgumentException if the id is that of a built-in permission
	 */
	public synchronized Permission addCustomPermission(String id, String description) {
		Permission existing = permissions.get(id);
		if (existing != null) {
			return existing;
		}
		for (Permission builtIn : Permission.getBuiltInPermissions()) {
			if (builtIn.getId().equals(id)) {
				throw new IllegalArgumentException("permission " + id + " is built in");
			}
		}
		Permission permission = new Permission(id, description, Permission.PermissionRisc.medium, Permission.USAGE_SYSTEM_PROFILE);
		permissions.put(id, permission);
		return permission;
	}

	synchronized Permission getCustomPermission(String id) {
		return permissions.get(id);
	}

	synchronized Collection<Permission> getCustomPermissions() {
		return new ArrayList<Permission>(permissions.values());
	}
}
