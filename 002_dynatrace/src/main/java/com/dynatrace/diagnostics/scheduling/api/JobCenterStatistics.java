package com.dynatrace.diagnostics.scheduling.api;

/**
 * The statistics of a job center, as a Collector reports them with its other statistics.
 */
public interface JobCenterStatistics {
}
