package com.dynatrace.diagnostics.sdk;

/**
 * Names the part of a monitor schedule that runs for one host; it never equals a plain
 * {@link ScheduleKey} of the same schedule.
 */
public class HostMonitorScheduleKey extends ScheduleKey {

	private int hostRuntimeId;

	public HostMonitorScheduleKey(String scheduleId, String systemProfileId, int hostRuntimeId) {
		super(scheduleId, systemProfileId);
		this.hostRuntimeId = hostRuntimeId;
	}

	public int getHostRuntimeId() {
		return hostRuntimeId;
	}

	/**
	 * Only for a key used to look containers up, never for one stored in a map.
	 */
	public void setHostRuntimeId(int hostRuntimeId) {
		this.hostRuntimeId = hostRuntimeId;
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + hostRuntimeId;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && hostRuntimeId == ((HostMonitorScheduleKey) obj).hostRuntimeId;
	}

	@Override
	public String toString() {
		return super.toString() + "#" + hostRuntimeId;
	}
}
