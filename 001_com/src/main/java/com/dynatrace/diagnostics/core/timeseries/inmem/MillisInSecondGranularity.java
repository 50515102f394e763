/*
 * Converts millisecond timestamps to whole seconds held in an int read as unsigned, and back
 * again, so a timestamp fits in four bytes. Sub-second parts are lost: 1500 ms comes back as 1000
 * ms.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.google.common.primitives.UnsignedInts;

import java.util.concurrent.TimeUnit;

/**
 * Represents the granularity used to store timestamps in an integer value (truncated to seconds).
 */
class MillisInSecondGranularity {

	static int toIntSeconds(long timestampInMillis) {
		long longSeconds = TimeUnit.MILLISECONDS.toSeconds(timestampInMillis);
		int timestampInSeconds = (int) longSeconds;
		// Checked only when assertions are enabled; it passes while the seconds fit in 32 unsigned
		// bits.
		assert longSeconds == UnsignedInts.toLong(timestampInSeconds)
				: String.format("The timestamp '%s' is too large to be converted to an integer value", timestampInMillis);
		return timestampInSeconds;
	}

	static long toMillis(int timestampInSeconds) {
		long longSeconds = UnsignedInts.toLong(timestampInSeconds);
		return TimeUnit.SECONDS.toMillis(longSeconds);
	}
}
