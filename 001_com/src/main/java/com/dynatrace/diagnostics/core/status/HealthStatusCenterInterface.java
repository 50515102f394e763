package com.dynatrace.diagnostics.core.status;

public interface HealthStatusCenterInterface extends BasicHealthStatusCenterInterface {
	/**
	 * Gets the CPU health of a host.
	 *
	 * @return the CPU health.
	 */
	Health getCpuHealth(String profileName, String hostName);

	/**
	 * Gets the disk health of a host.
	 *
	 * @return the disk health.
	 */
	Health getDiskHealth(String profileName, String hostName);

	/**
	 * Gets the memory health of a host.
	 */
	Health getMemoryHealth(String profileName, String hostName);

	/**
	 * Gets the network health of a host.
	 */
	Health getNetworkHealth(String profileName, String hostName);

	/**
	 * Gets the process threshold health of a host, which is also part of the combined host health.
	 */
	Health getProcessThresholdHealth(String profileName, String hostName);

	/**
	 * Gets GC health for a process group.
	 *
	 * @return the GC health.
	 */
	Health getGcHealth(String profileName, String hostName, String processName);

	/**
	 * Finds out the health of the given process group including its host availability.
	 * @param profileName the name of the infrastructure profile.
	 * @param groupPattern the process group pattern
	 * @return the health of the process including its host
	 */
	Health getAggregatedProcessAndHostHealth(String profileName, String groupPattern, String hostPattern);

	/**
	 * Gets the availability of a host.
	 *
	 * @return the host availability.
	 */
	Availability getHostAvailability(String profileName, String hostName);
}
