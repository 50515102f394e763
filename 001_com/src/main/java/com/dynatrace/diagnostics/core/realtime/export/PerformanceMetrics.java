package com.dynatrace.diagnostics.core.realtime.export;

/**
 * Durations of an exported PurePath, in milliseconds; negative values are unknown and left out of
 * the export.
 */
final class PerformanceMetrics {

	final double duration;
	final double cpuTime;
	final double syncTime;
	final double waitTime;
	final double suspensionTime;
	final double execTime;

	PerformanceMetrics(double duration, double cpuTime, double syncTime, double waitTime, double suspensionTime, double execTime) {
		this.duration = duration;
		this.cpuTime = cpuTime;
		this.syncTime = syncTime;
		this.waitTime = waitTime;
		this.suspensionTime = suspensionTime;
		this.execTime = execTime;
	}
}
