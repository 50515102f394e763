/*
 * Enumerates the property keys an incident can carry, each paired with a display name. Every
 * display name comes from Messages except LicenseSubtype's, which is a fixed literal. resolveKey
 * maps a string to a key by the constant's name, not by its display name.
 */
package com.dynatrace.diagnostics.core.incidents;

public enum IncidentPropertyKey {
	
	InfrastructureHostgroup(Messages.IncidentPropertyKey_DISPLAYNAME_HOSTGROUP),
	SystemProfile(Messages.IncidentPropertyKey_DISPLAYNAME_SYSTEM_PROFILE),
	IncidentCreator(Messages.IncidentPropertyKey_DISPLAYNAME_INCIDENT_CREATOR),
	CpuViolation(Messages.IncidentPropertyKey_DISPLAYNAME_CPU_VIOLATION), MemoryViolation(Messages.IncidentPropertyKey_DISPLAYNAME_MEMORY_VIOLATION), NetworkViolation(Messages.IncidentPropertyKey_DISPLAYNAME_NETWORK_VIOLATION), DiskViolation(Messages.IncidentPropertyKey_DISPLAYNAME_DISK_VIOLATION),

	MeasureAttributes(Messages.IncidentPropertyKey_DISPLAYNAME_MEASURE_ATTRIBUTE),
	IncidentTimeframe(Messages.IncidentPropertyKey_DISPLAYNAME_TIMEFRAME), 
	LicenseSubtype("License Incident");

	private final String displayName;

	private IncidentPropertyKey(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return this.displayName;
	}
	
	/**
	 * Compares case-insensitively against each constant's name, so "cpuviolation" resolves to
	 * CpuViolation. A null name matches nothing, because equalsIgnoreCase returns false for null,
	 * and it ends in the exception as well.
	 */
	public static IncidentPropertyKey resolveKey(final String name) {
		for (IncidentPropertyKey possibleKey : IncidentPropertyKey.values()) {
			if (possibleKey.name().equalsIgnoreCase(name)) {
				return possibleKey;
			}
		}
		throw new IllegalArgumentException("There is no value with key " + name + " in IncidentPropertyKey.");
	}
}
