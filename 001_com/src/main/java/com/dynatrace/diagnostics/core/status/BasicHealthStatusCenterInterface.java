package com.dynatrace.diagnostics.core.status;

public interface BasicHealthStatusCenterInterface {
	/**
	 * Gets the health of a host.
	 *
	 * @return the host health.
	 */
	Health getHostHealth(String profileName, String hostName);

	/**
	 * Gets health for a process group.
	 *
	 * @return the process group health.
	 */
	Health getProcessHealth(String profileName, String hostName, String processName);

	/**
	 * Gets availability of a process on a host; unknown when no status matches.
	 */
	Availability getProcessAvailability(String profileName, String hostName, String processName);
}
