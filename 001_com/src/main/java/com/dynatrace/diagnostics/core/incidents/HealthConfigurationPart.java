/*
 * Lists sixteen constants naming health settings, with counters and thresholds grouped by prefix
 * for violations, garbage collection, CPU, memory, network and disk.
 */
package com.dynatrace.diagnostics.core.incidents;

public enum HealthConfigurationPart {
	violationCounterSamples, 
	violationCounterthreshold, 
	violationCounterSamplesGc, 
	violationCounterthresholdGc, 
	violationCounterthresholdDisk, 
	gcActivityThreshold, 
	cpuIdleThreshold, 
	cpuSystemthreshold, 
	cpuLoadthreshold,
	memAvailablethreshold,
	memPercentageAvailablethreshold,
	memPageFaultsPerSecondThreshold,
	netMaxBandwidthUtilization,
	diskMinFreeDiskPercentage,
	diskMinFreeDiskAbsolute, 
	diskViolationCounterSamples;
}
