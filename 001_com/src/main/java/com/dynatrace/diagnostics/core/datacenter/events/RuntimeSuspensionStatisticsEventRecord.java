/*
 * Plain holder of suspension count, suspension time and three resource-exhaustion counters, all
 * defaulting to zero.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public class RuntimeSuspensionStatisticsEventRecord extends MetricEventRecord {

	public int suspensionCount;
	public long suspensionTime;
	public int resourceExhaustionOomErrorCount;
	public int resourceExhaustionJavaHeapCount;
	public int resourceExhaustionThreadsCount;
}
