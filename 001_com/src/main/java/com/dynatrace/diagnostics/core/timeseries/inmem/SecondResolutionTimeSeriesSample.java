/*
 * Base for samples that store their timestamp as unsigned int seconds through
 * MillisInSecondGranularity. It returns the timestamp as milliseconds and orders samples by time.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.google.common.primitives.UnsignedInts;

/**
 * Every class extending from this is using seconds to store the timestamp information.
 * See {@link MillisInSecondGranularity} for more information.
 */
public abstract class SecondResolutionTimeSeriesSample implements TimeAwareSeriesSample {

	private final int secondsTimestamp;

	protected SecondResolutionTimeSeriesSample(long timestampInMs) {
		// Negative times are rejected because the unsigned seconds form cannot represent them.
		if (timestampInMs < 0) {
			throw new IllegalArgumentException("The timestamp needs to be equal to or greater than 0, but it was " + timestampInMs);
		}
		secondsTimestamp = MillisInSecondGranularity.toIntSeconds(timestampInMs);
	}

	@Override
	public final long getTimestamp() {
		return MillisInSecondGranularity.toMillis(secondsTimestamp);
	}

	@Override
	public int compareTo(TimeAwareSeriesSample timeAwareSeriesSample) {
		if (timeAwareSeriesSample instanceof  SecondResolutionTimeSeriesSample) {
			SecondResolutionTimeSeriesSample secondsResolutionSample = (SecondResolutionTimeSeriesSample) timeAwareSeriesSample;
			// The stored seconds are compared as unsigned, since values above Integer.MAX_VALUE
			// are held as negative ints. Samples of any other kind are compared by milliseconds
			// instead.
			return UnsignedInts.compare(secondsTimestamp, secondsResolutionSample.secondsTimestamp);
		} else {
			return Long.compare(getTimestamp(), timeAwareSeriesSample.getTimestamp());
		}
	}
}
