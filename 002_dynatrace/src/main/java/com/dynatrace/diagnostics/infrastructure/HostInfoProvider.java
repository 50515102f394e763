/*
 * Extends the profile-to-host lookup with per-host health for a timeframe, the operating system,
 * processes, and hosts by system profile and host group.
 */
package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

import java.util.Collection;
import java.util.Collections;

public interface HostInfoProvider extends HostSystemProfileProvider {

	/**
	 * No-op implementation: health is HealthInfo.UNKNOWN_HEALTH, the OS is
	 * OperatingSystem.UNKNOWN_OS, and every collection lookup, including the inherited
	 * getHostsForSystemProfile, returns Collections.emptyList. Those lists are immutable, so
	 * callers must not add to the results. The arguments are never read, so null is accepted.
	 */
	public static final HostInfoProvider DUMMY_PROVIDER = new HostInfoProvider() {

		@Override
		public HealthInfo getHealth(final String hostName, final LocationIndependentTimeframe timeframe) {
			return HealthInfo.UNKNOWN_HEALTH;
		}

		@Override
		public OperatingSystem getOperatingSystem(final String hostName) {
			return OperatingSystem.UNKNOWN_OS;
		}

		@Override
		public Collection<? extends Process> getProcessesOf(final String hostName, final String profileName) {
			return Collections.emptyList();
		}

		@Override
		public Collection<String> getHosts(final String systemProfile, final String hostGroup) {
			return Collections.emptyList();
		}

		@Override
		public Collection<String> getHostsForSystemProfile(final String systemProfile) {
			return Collections.emptyList();
		}
	};

	/**
	 * @param hostName
	 * @param timeframe
	 * @return healthInfo
	 */
	HealthInfo getHealth(final String hostName, final LocationIndependentTimeframe timeframe);

	/**
	 * @param hostName
	 * @return operatingSystem
	 */
	OperatingSystem getOperatingSystem(final String hostName);

	/**
	 * @param hostName
	 * @param agentName
	 * @return processes
	 */
	Collection<? extends Process> getProcessesOf(final String hostName, final String agentName);

	/**
	 * @param systemProfile
	 * @param hostGroup
	 * @return hosts
	 */
	Collection<String> getHosts(final String systemProfile, final String hostGroup);
}
