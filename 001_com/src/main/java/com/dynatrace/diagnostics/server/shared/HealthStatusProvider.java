/*
 * Answers host and process health questions in one of two ways, chosen per call by isLiveSession.
 * For a live session, each question goes straight to the health status center, keyed by system
 * profile name. Otherwise, health comes from incident records that the incident provider returns
 * for a rule key. These are matched by host, and also by process name for process checks. When
 * nothing matches, the answer falls back to host availability. Several results are folded by
 * combineHealths, where notOk outranks ok and ok outranks unknown.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.status.Availability;
import com.dynatrace.diagnostics.core.status.Health;
import com.dynatrace.diagnostics.core.status.HealthStatusCenterInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.chartprocessing.IncidentProvider;
import com.dynatrace.diagnostics.server.shared.util.SessionHelper;

import java.util.List;
import java.util.Set;

public class HealthStatusProvider implements HealthStatusProviderInterface {

	private final IncidentProvider incidentProvider;

	private final HealthStatusCenterInterface healthStatusCenter;

	/**
	 * Both collaborators are required, since the live path uses the center and the historical path
	 * uses the incident provider.
	 */
	public HealthStatusProvider(HealthStatusCenterInterface healthStatusCenter, IncidentProvider incidentProvider) {

		if (incidentProvider == null)
			throw new IllegalArgumentException("'incidentProvider' is null.");
		if (healthStatusCenter == null)
			throw new IllegalArgumentException("'healthStatusCenter' is null.");

		this.healthStatusCenter = healthStatusCenter;
		this.incidentProvider = incidentProvider;
	}

	/**
	 * Counts as live only when the session type is live or server and the timeframe's
	 * getEndTime(0) returns 0. Any other case takes the incident-based path.
	 */
	private static boolean isLiveSession(SessionReference sessionReference, LocationIndependentTimeframe timeframe) {
		return (sessionReference.getType() == SessionType.live || sessionReference.getType() == SessionType.server)
				&& timeframe.getEndTime(0) == 0;
	}

	/**
	 * Folds the values starting from unknown, so calling it with no arguments gives unknown.
	 * Example: (unknown, ok, notOk) becomes ok after the second value and notOk after the third.
	 */
	private static Health combineHealths(Health... healths) {

		Health health = Health.unknown;
		for (Health h : healths) {
			health = mergeHealth(health, h);
		}
		return health;
	}

	/**
	 * Priority merge: notOk if either side is notOk, else ok if either side is ok, else unknown.
	 * Any other Health value is treated like unknown.
	 */
	private static Health mergeHealth(Health h1, Health h2) {

		if (h1 == Health.notOk || h2 == Health.notOk) {
			return Health.notOk;
		} else if (h2 == Health.ok || h1 == Health.ok) {
			return Health.ok;
		}
		return Health.unknown;
	}

	/**
	 * Scans in list order and returns notOk for the first incident that is active in the timeframe
	 * and lists this host among its agents. Only active incidents reach healthFromIncident, so
	 * this path never gets ok from an incident. If nothing matches, it falls back to host
	 * availability.
	 */
	private Health getRuleHealth(SessionReference sessionReference, String key, String host, LocationIndependentTimeframe timeframe) {
		List<IncidentRecord> incidentRecords = incidentProvider.getIncidents(sessionReference, key, timeframe);
		for (int i = 0; i < incidentRecords.size(); i++) {
			IncidentRecord incidentRecord = incidentRecords.get(i);
			if (incidentRecord.isActive(timeframe)) {
				if (matchesHostIncident(incidentRecord, key, host)) {
					return healthFromIncident(incidentRecord, timeframe);
				}
			}
		}
		return getHostAvailabilityHealth(sessionReference, host, timeframe);
	}

	/**
	 * Walks the list from its last element and takes the first incident matching key, host and
	 * process, whether active or not. An active incident gives notOk and an inactive one gives ok.
	 * If none match, it falls back to host availability.
	 */
	private Health getProcessIncidentHealth(SessionReference sessionReference, String key, String process, String host,
			LocationIndependentTimeframe timeframe) {

		List<IncidentRecord> incidentRecords = incidentProvider.getIncidents(sessionReference, key, timeframe);
		for (int i = incidentRecords.size() - 1; i >= 0; i--) {
			IncidentRecord incidentRecord = incidentRecords.get(i);
			if (matchesProcessIncident(incidentRecord, key, host, process)) {
				return healthFromIncident(incidentRecord, timeframe);
			}
		}
		return getHostAvailabilityHealth(sessionReference, host, timeframe);
	}

	private Health healthFromIncident(IncidentRecord incidentRecord, LocationIndependentTimeframe timeframe) {
		if (incidentRecord.isActive(timeframe)) {
			return Health.notOk;
		} else {
			return Health.ok;
		}
	}

	/**
	 * Requires the rule key id to match and at least one agent on the given host. A null agent set
	 * counts as no match.
	 */
	private boolean matchesHostIncident(IncidentRecord incidentRecord, String key, String host) {
		
		if (!CompareUtils.areEqual(incidentRecord.getRuleConfigReference().getKeyId(), key)) {
			return false;
		}

		Set<AgentReference> agents = incidentRecord.getAgents();
		if (agents != null) {
			for (AgentReference agent : agents) {
				if (CompareUtils.areEqual(host, agent.getHost())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Like matchesHostIncident, but the same agent must match both host and process name.
	 */
	private boolean matchesProcessIncident(
			IncidentRecord incidentRecord,
			String key,
			String host,
			String process) {
		
		if (!CompareUtils.areEqual(incidentRecord.getRuleConfigReference().getKeyId(), key)) {
			return false;
		}

		Set<AgentReference> agents = incidentRecord.getAgents();
		if (agents != null) {
			for (AgentReference agent : agents) {
				if (CompareUtils.areEqual(host, agent.getHost()) && CompareUtils.areEqual(process, agent.getName())) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * Live-path delegate to the center. The session-based overload calls it with the session's
	 * system profile name, and the other string-keyed getters follow the same pattern.
	 */
	public Health getCpuHealth(String systemProfile, String host) {
		return healthStatusCenter.getCpuHealth(systemProfile, host);
	}

	@Override
	public Health getCpuHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe) {

		if (isLiveSession(sessionReference, timeframe)) {
			return getCpuHealth(SessionHelper.getSystemProfileName(sessionReference), host);
		} else {
			return getRuleHealth(sessionReference, "Host CPU Unhealthy", host, timeframe);
		}
	}

	public Health getHostHealth(String systemProfile, String host) {
		return healthStatusCenter.getHostHealth(systemProfile, host);
	}

	@Override
	public Health getHostHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe) {
		if (isLiveSession(sessionReference, timeframe)) {
			Health healthChecksHostHealth = getHostHealth(SessionHelper.getSystemProfileName(sessionReference), host);
			Health hostAvailabilityHealth = getHostAvailabilityHealth(sessionReference, host, timeframe);
			return combineHealths(healthChecksHostHealth, hostAvailabilityHealth);
		} else {
			Health cpuHealth = getCpuHealth(sessionReference, host, timeframe);
			Health memoryHealth = getMemoryHealth(sessionReference, host, timeframe);
			Health networkHealth = getNetworkHealth(sessionReference, host, timeframe);
			Health diskHealth = getDiskHealth(sessionReference, host, timeframe);
			Health processThresholdHealth = getProcessThresholdHealth(sessionReference, host, timeframe);
			Health hostAvailabilityHealth = getHostAvailabilityHealth(sessionReference, host, timeframe);

			return combineHealths(cpuHealth, memoryHealth, networkHealth, diskHealth, processThresholdHealth, hostAvailabilityHealth);
		}
	}

	/**
	 * Live: ok only when the center reports the host available, otherwise unknown, never notOk.
	 * Historical: read from host-availability incidents.
	 */
	private Health getHostAvailabilityHealth(
			SessionReference sessionReference,
			String host,
			LocationIndependentTimeframe timeframe) {
		
		if (isLiveSession(sessionReference, timeframe)) {
			return healthFromHostAvailability(SessionHelper.getSystemProfileName(sessionReference), host);
		} else {
			return getHostAvailabilityIncidentHealth(sessionReference, host, timeframe);
		}
	}

	private Health healthFromHostAvailability(String systemProfile, String host) {

		Availability availability = healthStatusCenter.getHostAvailability(systemProfile, host);
		if (availability == Availability.available) {
			return Health.ok;
		}
		return Health.unknown;
	}

	/**
	 * An active host-availability incident naming this host is read as ok. Without one the result
	 * is unknown, so this method never returns notOk.
	 */
	private Health getHostAvailabilityIncidentHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe) {

		List<IncidentRecord> incidentRecords = incidentProvider.getIncidents(
				sessionReference,
				"Host Availability",
				timeframe);

		for (int i = 0; i < incidentRecords.size(); i++) {
			IncidentRecord incidentRecord = incidentRecords.get(i);
			if (incidentRecord.isActive(timeframe)) {
				if (matchesHostIncident(incidentRecord, "Host Availability", host)) {
					return Health.ok;
				}
			}
		}
		return Health.unknown;
	}

	public Health getDiskHealth(String systemProfile, String host) {
		return healthStatusCenter.getDiskHealth(systemProfile, host);
	}

	@Override
	public Health getDiskHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe) {
		if (isLiveSession(sessionReference, timeframe)) {
			return getDiskHealth(SessionHelper.getSystemProfileName(sessionReference), host);
		} else {
			return getRuleHealth(sessionReference, "Host Disk Unhealthy", host, timeframe);
		}
	}

	public Health getMemoryHealth(String systemProfile, String host) {
		return healthStatusCenter.getMemoryHealth(systemProfile, host);
	}

	@Override
	public Health getMemoryHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe) {
		if (isLiveSession(sessionReference, timeframe)) {
			return getMemoryHealth(SessionHelper.getSystemProfileName(sessionReference), host);
		} else {
			return getRuleHealth(sessionReference, "Host Memory Unhealthy", host, timeframe);
		}
	}

	public Health getProcessHealth(String systemProfile, String process, String host) {
		return healthStatusCenter.getProcessHealth(systemProfile, process, host);
	}

	@Override
	public Health getProcessHealth(SessionReference sessionReference, String process, String host, LocationIndependentTimeframe timeframe) {
		
		if (isLiveSession(sessionReference, timeframe)) {
			return getProcessHealth(SessionHelper.getSystemProfileName(sessionReference), process, host);
		} else {
			// Combines the unexpected-unavailability and unhealthy incident checks. Each check may
			// fall back to host availability.
			Health processAvailabilityHealth = getProcessIncidentHealth(
					sessionReference,
					"Application Process Unavailable (unexpected)",
					process,
					host,
					timeframe);

			Health processUnhealthyHealth = getProcessIncidentHealth(
					sessionReference,
					"Application Process Unhealthy",
					process,
					host,
					timeframe);
			return combineHealths(processAvailabilityHealth, processUnhealthyHealth);
		}
	}

	public Health getNetworkHealth(String systemProfile, String host) {
		return healthStatusCenter.getNetworkHealth(systemProfile, host);
	}

	@Override
	public Health getNetworkHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe) {
		if (isLiveSession(sessionReference, timeframe)) {
			return getNetworkHealth(SessionHelper.getSystemProfileName(sessionReference), host);
		} else {
			return getRuleHealth(sessionReference, "Host Network Unhealthy", host, timeframe);
		}
	}

	public Health getGcHealth(String systemProfile, String process, String host) {
		return healthStatusCenter.getGcHealth(systemProfile, process, host);
	}

	@Override
	public Health getGcHealth(SessionReference sessionReference, String process, String host, LocationIndependentTimeframe timeframe) {
		if (isLiveSession(sessionReference, timeframe)) {
			return getGcHealth(SessionHelper.getSystemProfileName(sessionReference), process, host);
		} else {
			// Historical GC health reads the same process-unhealthy incidents as getProcessHealth.
			return getProcessIncidentHealth(sessionReference, "Application Process Unhealthy", process, host, timeframe);
		}
	}

	public Availability getProcessAvailability(String profileName, String process, String host) {
		return healthStatusCenter.getProcessAvailability(profileName, process, host);
	}

	@Override
	public Availability getProcessAvailability(SessionReference sessionReference, String process, String host,
			LocationIndependentTimeframe timeframe) {
		if (isLiveSession(sessionReference, timeframe)) {
			return getProcessAvailability(SessionHelper.getSystemProfileName(sessionReference), process, host);
		} else {

			// Maps health to availability: notOk becomes unexpectedly unavailable, ok becomes
			// available, and anything else becomes unknown. An inactive matching incident, or an
			// ok host availability, therefore reports available.
			Health health = getProcessIncidentHealth(sessionReference, "Application Process Unavailable (unexpected)",
					process, host, timeframe);
			switch (health) {
				case notOk:
					return Availability.unexpectedly_unavailable;
				case ok:
					return Availability.available;
				case unknown:
				default:
					return Availability.unknown;
			}
		}
	}

	public Health getAggregatedProcessAndHostHealth(String profileName, String host, String process) {
		return healthStatusCenter.getAggregatedProcessAndHostHealth(profileName, host, process);
	}

	public Health getProcessTresholdHealth(String systemProfile, String host) {
		return healthStatusCenter.getProcessThresholdHealth(systemProfile, host);
	}

	@Override
	public Health getProcessThresholdHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe) {
		if (isLiveSession(sessionReference, timeframe)) {
			return getProcessTresholdHealth(SessionHelper.getSystemProfileName(sessionReference), host);
		} else {
			return getRuleHealth(sessionReference, "Process Threshold Violation", host, timeframe);
		}
	}

}
