/*
 * Derives host, process and GC health and host and process availability from the latest status of
 * a given class in the status center. Each subsystem check names one id that means ok and one that
 * means unknown; any other id means not ok, and no status means unknown. Host health merges five
 * subsystems through combineHealth, where not ok wins over ok and ok wins over unknown. So a host
 * with ok CPU and unknown other subsystems is ok, while one not-ok disk makes the host not ok.
 */
package com.dynatrace.diagnostics.core.status;

public class HealthStatusCenter implements HealthStatusCenterInterface {

	private StatusCenterInterface statusCenter;

	public HealthStatusCenter(StatusCenterInterface statusCenter) {
		this.statusCenter = statusCenter;
	}

	@Override
	public Health getHostHealth(final String profileName, final String machineName) {
		// Starting from unknown keeps the result unknown only when all five subsystems are
		// unknown.
		Health health = Health.unknown;
		health = combineHealth(health, getCpuHealth(profileName, machineName));
		health = combineHealth(health, getDiskHealth(profileName, machineName));
		health = combineHealth(health, getMemoryHealth(profileName, machineName));
		health = combineHealth(health, getNetworkHealth(profileName, machineName));
		health = combineHealth(health, getProcessThresholdHealth(profileName, machineName));

		return health;
	}

	@Override
	public Health getDiskHealth(String profileName, String machineName) {
		return getHealthFromKey(
				40, 42,
				3,
				profileName, machineName
		);
	}

	@Override
	public Health getNetworkHealth(String profileName, String machineName) {
		return getHealthFromKey(
				50, 52,
				4,
				profileName, machineName
		);
	}

	@Override
	public Health getCpuHealth(String profileName, String machineName) {
		return getHealthFromKey(
				20, 22,
				1,
				profileName, machineName
		);
	}

	@Override
	public Health getMemoryHealth(String profileName, String machineName) {
		return getHealthFromKey(
				30, 32,
				2,
				profileName, machineName
		);
	}

	@Override
	public Health getProcessThresholdHealth(String profileName, String machineName) {
		return getHealthFromKey(
				230, 232,
				9, profileName, machineName);
	}

	@Override
	public Health getProcessHealth(final String profileName, final String processGroup, final String processName) {
		Availability availability = getProcessAvailability(profileName, processGroup, processName);
		if (availability == Availability.unexpectedly_unavailable) {
			// An unexpectedly unavailable process is not ok without consulting GC. An available
			// one is ok unless its GC status says not ok. Any other availability is unknown.
			return Health.notOk;
		} else if (availability == Availability.available) {
			return combineHealth(Health.ok, getGcStatusHealth(profileName, processGroup, processName));
		}
		return Health.unknown;
	}

	private Status getProcessStatus(final String profileName, final String machineName, final String processName) {
		return statusCenter.getLatestStatus(profileName, StatusIdentifiers.createProcessStatusKey(machineName, processName), 7);
	}

	@Override
	public Health getGcHealth(String profileName, String machineName, String processName) {
		// GC health is only consulted for an available process.
		if (getProcessAvailability(profileName, machineName, processName) == Availability.available) {
			return getGcStatusHealth(profileName, machineName, processName);
		}
		return Health.unknown;
	}

	private Health getGcStatusHealth(String profileName, String machineName, String processName) {
		return getHealthFromStatusIds(
				101, 103,
				5,
				profileName, StatusIdentifiers.createProcessStatusKey(machineName, processName)
		);
	}

	private Health combineHealth(final Health health1, final Health health2) {
		// Example: unknown and ok give ok; ok and not ok give not ok.
		if (health1 == Health.notOk || health2 == Health.notOk) {
			return Health.notOk;
		} else if (health1 == Health.ok || health2 == Health.ok) {
			return Health.ok;
		}
		return Health.unknown;
	}

	private Health getHealthFromKey(final int statusId1, final int statusId2, final int statusClass1,
	                                final String profileName, final String statusKey) {
		// Lowercases the key, so lookups for "HostA" and "hosta" match the same status.
		return getHealthFromStatusIds(statusId1, statusId2, statusClass1, profileName, statusKey.toLowerCase());
	}

	private Health getHealthFromStatusIds(final int boundedOkStatusId, final int boundedUnknownStatusId,
	                                      final int statusClass, final String profileName, final String statusKey) {
		Health health = Health.unknown;
		final Status status = statusCenter.getLatestStatus(profileName, statusKey, statusClass);
		if (status == null) {
			health = Health.unknown;
		} else {
			// The ok id is checked first, so if both ids are equal the result is ok.
			if (status.getStatusId() == boundedOkStatusId) {
				health = Health.ok;
			} else if (status.getStatusId() == boundedUnknownStatusId) {
				health = Health.unknown;
			} else {
				health = Health.notOk;
			}
		}

		return health;
	}

	@Override
	public Availability getProcessAvailability(final String profileName, final String machineName, final String processName) {
		Status status = getProcessStatus(profileName, machineName, processName);
		if (status != null) {
			// Ids other than 211, 214 and 212 fall through to unknown.
			switch (status.getStatusId()) {
				case 211:
					return Availability.available;
				case 214:
					return Availability.unexpectedly_unavailable;
				case 212:
					return Availability.unavailable;
			}
		}
		return Availability.unknown;
	}

	@Override
	public Health getAggregatedProcessAndHostHealth(final String profileName, final String machineName, final String processName) {
		// getProcessHealth already looks up availability, so this method reads the process status
		// twice.
		Health health = getProcessHealth(profileName, machineName, processName);

		Availability availability = getProcessAvailability(profileName, machineName, processName);
		if (availability == Availability.available) {
			return combineHealth(health, getHostHealth(profileName, processName));
		}

		return health;
	}

	@Override
	public Availability getHostAvailability(final String profileName, final String machineName) {
		// Host availability uses the machine name as the key without lowercasing. Ids 202 and 203
		// both mean unavailable.
		Status status = statusCenter.getLatestStatus(profileName, machineName, 6);
		if (status != null) {
			switch (status.getStatusId()) {
				case 201:
					return Availability.available;
				case 202:
				case 203:
					return Availability.unavailable;
				default:
					return Availability.unknown;
			}
		}
		return Availability.unknown;
	}
}
