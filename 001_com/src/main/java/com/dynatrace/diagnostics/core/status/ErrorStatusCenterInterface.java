/*
 * Gives the performance counter state of one process on one machine.
 */
package com.dynatrace.diagnostics.core.status;

public interface ErrorStatusCenterInterface {
	PerformanceCounterState getProcessPerformanceCounterState(String profileName, String machineName, String processName);
}
