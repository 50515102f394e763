/*
 * Reports a process's performance counter state from the latest status of class 8 for that
 * process's key. Ids 221 and 223 mean ok, 222 means access denied, any other id means an unknown
 * error, and no status at all means unknown.
 */
package com.dynatrace.diagnostics.core.status;

public class ErrorStatusCenter implements ErrorStatusCenterInterface {

	private StatusCenterInterface statusCenter;

	public ErrorStatusCenter(StatusCenterInterface statusCenter) {
		this.statusCenter = statusCenter;
	}

	private Status getStatus(final String profileName, String statusKey, final int statusClass) {
		return statusCenter.getLatestStatus(profileName, statusKey, statusClass);
	}

	@Override
	public PerformanceCounterState getProcessPerformanceCounterState(final String profileName, final String machineName, final String processName) {
		Status status = getStatus(profileName, StatusIdentifiers.createProcessStatusKey(machineName, processName),
				8);
		if (status == null) {
			return PerformanceCounterState.unknown;
		} else if (status.getStatusId() == 221 || status.getStatusId() == 223) {
			return PerformanceCounterState.ok;
		} else if (status.getStatusId() == 222) {
			return PerformanceCounterState.accessDenied;
		} else {
			return PerformanceCounterState.unknownError;
		}
	}
}
