package com.dynatrace.diagnostics.sdk.security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The permissions a licence does not grant, whatever the user's groups say. Registered per
 * licence number; the entry without number is the licence in force.
 */
public final class LicensePermission {

	private static final String CURRENT = "";

	private static final Map<String, LicensePermission> REGISTRY = new ConcurrentHashMap<String, LicensePermission>();

	private final String licenseNumber;
	private final Set<Permission> deniedPermissions;

	/**
	 * @param licenseNumber the licence the denials belong to; null for the licence in force
	 */
	public LicensePermission(String licenseNumber, Collection<Permission> deniedPermissions) {
		this.licenseNumber = licenseNumber;
		this.deniedPermissions = new HashSet<Permission>(deniedPermissions);
	}

	/** Registers the denials of the licence, replacing those registered for it before. */
	public static void addLicensePermission(LicensePermission licensePermission) {
		REGISTRY.put(keyOf(licensePermission.licenseNumber), licensePermission);
	}

	/** The denials of the licence, else those of the licence in force; null if none registered. */
	public static LicensePermission getLicensePermission(String licenseNumber) {
		LicensePermission permission = REGISTRY.get(keyOf(licenseNumber));
		return permission != null ? permission : REGISTRY.get(CURRENT);
	}

	/** Whether the licence denies one of the permissions. */
	public boolean isDeniedPermission(Permission... permissions) {
		for (Permission permission : permissions) {
			if (deniedPermissions.contains(permission)) {
				return true;
			}
		}
		return false;
	}

	private static String keyOf(String licenseNumber) {
		return licenseNumber == null ? CURRENT : licenseNumber;
	}
}
