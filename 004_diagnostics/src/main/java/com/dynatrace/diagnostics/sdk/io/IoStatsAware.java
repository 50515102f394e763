/*
 * Marks an object that exposes the IoStats counters it records into.
 */
package com.dynatrace.diagnostics.sdk.io;

public interface IoStatsAware {

	IoStats getIoStats();

}
