/*
 * Answers reservation questions from two maps supplied at construction: application names per
 * system profile name, and consumption info per system profile UUID. Lookups for unknown profiles
 * return zero usage or false rather than failing.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.server.shared.license.UEMConsumptionInfo;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UEMReservationInfo {
	private final Map<String, Set<String>> systemProfileApplications;
	private final Map<UUID, UEMConsumptionInfo> consumption;

	public UEMReservationInfo(Map<String, Set<String>> systemProfileApplications, Map<UUID, UEMConsumptionInfo> consumption) {
		// Both maps are stored as passed, so later changes by the caller show through here.
		this.systemProfileApplications = systemProfileApplications;
		this.consumption = consumption;
	}

	public long getUsed(UUID systemProfileUuid) {
		UEMConsumptionInfo info = consumption.get(systemProfileUuid);
		// An unknown UUID counts as zero used. getIntervalUsed below follows the same rule.
		return info == null ? 0L : info.getUsed();
	}

	public long getIntervalUsed(UUID systemProfileUuid) {
		UEMConsumptionInfo info = consumption.get(systemProfileUuid);
		return info == null ? 0L : info.getIntervalUsed();
	}

	public Map<UUID, UEMConsumptionInfo> getConsumption() {
		return consumption;
	}

	public Map<String, Set<String>> getSystemProfileApplications() {
		// Applications come back as a read-only view, while getConsumption above returns the
		// stored map itself.
		return Collections.unmodifiableMap(systemProfileApplications);
	}

	public boolean isExistingSystemProfile(String systemProfile) {
		return systemProfileApplications.containsKey(systemProfile);
	}

	public boolean isExistingApplication(String systemProfile, String application) {
		Set<String> applications = systemProfileApplications.get(systemProfile);
		// A profile with no entry yields false rather than a NullPointerException.
		return applications != null && applications.contains(application);
	}
}
