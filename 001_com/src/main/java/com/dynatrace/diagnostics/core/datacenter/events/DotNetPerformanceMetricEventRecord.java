/*
 * Carries one sample of .NET process metrics as plain public fields with no behaviour; readers and
 * writers set and read them directly.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * Performance related metrics: thread count, memory, CPU usage and garbage collection.
 * Values of -1 mean "not measured".
 */
public class DotNetPerformanceMetricEventRecord extends EventRecord {

	public long threadCount = -1;

	public long dotNetMemoryNonPaged = -1;

	public long dotNetMemoryPaged = -1;

	public long dotNetMemoryPeak = -1;

	public long dotNetMemorySystem = -1;

	public long dotNetMemoryVirtual = -1;

	public double dotNetProcessorTotal = -1.0;

	public double dotNetProcessorPrivileged = -1.0;

	public double dotNetProcessorUser = -1.0;

	/**
	 * The garbage collection counters, heap sizes and time in GC start at 0 instead of -1, so an
	 * unset value reads as zero.
	 */
	public long collectionsGeneration0 = 0;

	public long collectionsGeneration1 = 0;

	public long collectionsGeneration2 = 0;

	public long heapSizeGeneration0 = 0;

	public long heapSizeGeneration1 = 0;

	public long heapSizeGeneration2 = 0;

	public float timeInGC = 0;

}
