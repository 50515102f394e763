/*
 * Value key pairing a schedule id with a system profile id, used for lookups such as
 * MonitorSubscriptionInterface.getMeasureSubscriptions. equals and hashCode both compare the two
 * ids and accept null for either.
 */
package com.dynatrace.diagnostics.sdk;

/**
 * Names a plugin schedule of a system profile; equal keys share one plugin container.
 */
public class ScheduleKey {

	private final String scheduleId;
	private final String systemProfileId;

	public ScheduleKey(String scheduleId, String systemProfileId) {
		this.scheduleId = scheduleId;
		this.systemProfileId = systemProfileId;
	}

	public String getScheduleId() {
		return scheduleId;
	}

	public String getSystemProfileId() {
		return systemProfileId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null id hashes as 0, which matches equals treating two null ids as equal.
		result = prime * result + ((scheduleId == null) ? 0 : scheduleId.hashCode());
		result = prime * result + ((systemProfileId == null) ? 0 : systemProfileId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The check is on the exact class, so an instance of a subclass never equals a plain
		// ScheduleKey.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ScheduleKey other = (ScheduleKey) obj;
		return (scheduleId == null ? other.scheduleId == null : scheduleId.equals(other.scheduleId))
				&& (systemProfileId == null ? other.systemProfileId == null : systemProfileId.equals(other.systemProfileId));
	}

	@Override
	public String toString() {
		// Schedule id and profile id joined by "@"; a null id prints as "null".
		return scheduleId + "@" + systemProfileId;
	}
}
