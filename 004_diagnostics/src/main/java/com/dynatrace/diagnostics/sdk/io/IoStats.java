/*
 * A read-only view of plain and compressed byte counters; IoStatsImpl computes transported as
 * written plus read.
 */
package com.dynatrace.diagnostics.sdk.io;

/**
 * 
 * Encapsulates statistics for IO.
 * 
 */
public interface IoStats {

	long getBytesWritten();

	long getBytesRead();

	long getBytesTransported();

	long getBytesWrittenCompressed();

	long getBytesReadCompressed();

	long getBytesTransportedCompressed();
}
