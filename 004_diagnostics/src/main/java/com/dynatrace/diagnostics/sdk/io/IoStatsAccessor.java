/*
 * The write side of the counters, which streams use to report byte counts.
 */
package com.dynatrace.diagnostics.sdk.io;

public interface IoStatsAccessor extends IoStatsAware {

	void incrementBytesWritten(int bytesWritten);

	void incrementBytesRead(int bytesRead);

}
