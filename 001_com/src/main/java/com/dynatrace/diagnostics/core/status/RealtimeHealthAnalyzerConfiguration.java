package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.util.SystemPropertyUtil;

/**
 * Thresholds and sample counts used by the realtime health analyzer. Each
 * value can be overridden by a system property.
 */
public class RealtimeHealthAnalyzerConfiguration {

	/**
	 * this says the next x samples will be checked for their threshold
	 * violations
	 */
	public static final int violationCounterSamples = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthWatchPeriod", 15);

	/**
	 * if at least this number of x samples violate thresholds, health will be
	 * set to red
	 */
	public static final int violationCounterthreshold = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthWatchPeriodViolationThreshold", 13);

	/**
	 * this says the last x samples will be checked for their threshold
	 * violations
	 */
	public static final int diskViolationCounterSamples = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthWatchPeriodDisk", 1);

	/**
	 * if at least this number of x samples for the disk violate thresholds,
	 * health will be set to red
	 */
	public static final int violationCounterthresholdDisk = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthWatchPeriodViolationThresholdDisk", 1);

	/**
	 * this says the last x samples will be checked for their gc threshold
	 * violations
	 */
	public static final int violationCounterSamplesGc = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthWatchPeriodGc", 5);

	/**
	 * if at least this number of x samples violate the GC thresholds, health
	 * will be set to red
	 */
	public static final int violationCounterthresholdGc = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthWatchPeriodViolationThresholdGc", 4);

	/**
	 * measurements for GC.0.relativeGCActivity will be considered as a
	 * violation on any activity @gt this value
	 */
	public static final float gcActivityThreshold = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.maxRelativeGCActivity", 15);

	/**
	 * measurements for CPU.0.percentProc_TOTALTime will be considered as a
	 * violation on any value @lt this value (idle is 100 minus cpu load)
	 */
	public static final int cpuIdleThreshold = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthCPUIdleThreshold", 1);
	
	/**
	 * measurements for CPU.0.percentSystemTime will be considered as a
	 * violation on any value @gt this value
	 */
	public static final int cpuSystemthreshold = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthCPUSystemThreshold", 15);

	/**
	 * measurements for CPU.0.loadSample will be considered as a violation on
	 * any value @gt this value
	 */
	public static final int cpuLoadthreshold = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthCPULoadThreshold", 80);

	/**
	 * measurements for Memory.0.bytesAvailable will be considered as a
	 * violation on any value @lt this value
	 */
	public static final long memAvailablethreshold = SystemPropertyUtil.getLongSystemProperty(
			"com.dynatrace.diagnostics.healthMemAvailableThreshold", 1024*1024*1024);
	
	/**
	 * measurements for Memory.percentBytesAvailable will be considered as a violation on any value @lt this value
	 */
	public static final int memPercentageAvailablethreshold = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthMemPercentageAvailableThreshold", 10);
		
	/**
	 * measurements for Memory.0.pagefaultsPerSecond will be considered as a
	 * violation on any value @gt this value
	 */
	public static final int memPageFaultsPerSecondThreshold = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthMemPagefaultsPerSecond", 20);
	
	/**
	 * measurements for Network.totalUtilization will be considered as a
	 * violation on any value @gt this value
	 */
	public static final int netMaxBandwidthUtilization = SystemPropertyUtil.getIntSystemProperty(
			"com.dynatrace.diagnostics.healthNetMaxBandwidthUtilizationThreshold", 90);

	/**
	 * threshold for Disk.0.percentFreeSpaceAvailable
	 */
	public static final int diskMinFreeDiskPercentage = SystemPropertyUtil
			.getIntSystemProperty("com.dynatrace.diagnostics.healthDiskMinFreePercentageThreshold",
					SystemPropertyUtil.getIntSystemProperty(
							"com.dynatrace.diagnostics.healthDiskMinFreePercentageThreashold", /* misspelled property name is still read */
							3));

	/**
	 * minimum free disk space in bytes
	 */
	public static final long diskMinFreeDiskAbsolute = SystemPropertyUtil
			.getLongSystemProperty("com.dynatrace.diagnostics.healthDiskMinFreeSpaceThreshold",
					SystemPropertyUtil.getLongSystemProperty(
							"com.dynatrace.diagnostics.healthDiskMinFreeSpaceThreashold", /* misspelled property name is still read */
							1024*1024*1024));
}
