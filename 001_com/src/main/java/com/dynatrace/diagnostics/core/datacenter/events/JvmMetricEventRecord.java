/*
 * Plain holder for one JVM metric sample with public fields.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public class JvmMetricEventRecord extends MetricEventRecord {

	/**
	 * Event type 23 identifies JVM metric records.
	 */
	public JvmMetricEventRecord() {
        this.eventType = 23;
    }

    /**
     * Every field starts at -1, which marks it as not reported.
     */
    public long javaProcessCpuTime = -1;

    public int threadCount = -1;

    public long totalMemory = -1;
    public long maxMemory = -1;
    public long freeMemory = -1;

    public int loadedClasses = -1;
    public long totalLoadedClasses = -1;
    public long unloadedClasses = -1;

    public long gcCollectionTime = -1;
    public long gcActivations = -1;
}
