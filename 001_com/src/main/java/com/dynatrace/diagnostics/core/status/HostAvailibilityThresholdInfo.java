package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;

import java.util.Set;

/**
 * This class is used as return type when checking a host's availability to be less/more than min/max.
 * It contains the available and unavailable hosts as well as the corresponding hostgroup config and the information
 * if the threshold is generally active or not.
 */
public class HostAvailibilityThresholdInfo {
	private final boolean thresholdsViolated;
	/**
	 * Kept apart from thresholdsViolated; the caller sets the two flags independently.
	 */
	private final boolean thresholdActive;
	private final InfrastructureHostGroup hostgroup;
	private final Set<String> availableHosts;
	private final Set<String> unavailableHosts;

	/**
	 * The host sets and host group are stored as passed in, not copied, so later changes by the
	 * caller show through the getters.
	 */
	public HostAvailibilityThresholdInfo(
			final boolean thresholdsViolated,
			final boolean thresholdActive,
			final InfrastructureHostGroup hostgroup,
			final Set<String> availableHosts,
			final Set<String> unavailableHosts) {
		this.thresholdsViolated = thresholdsViolated;
		this.thresholdActive = thresholdActive;
		this.hostgroup = hostgroup;
		this.availableHosts = availableHosts;
		this.unavailableHosts = unavailableHosts;
	}

	public boolean isThresholdsViolated() {
		return thresholdsViolated;
	}

	public Set<String> getAvailableHosts() {
		return availableHosts;
	}

	public Set<String> getUnavailableHosts() {
		return unavailableHosts;
	}

	public InfrastructureHostGroup getHostgroup() {
		return hostgroup;
	}

	public boolean isThresholdActive() {
		return thresholdActive;
	}
}
