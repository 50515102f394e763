/*
 * Fixed-value snapshot of a sample's min, max, sum and count tied to a timestamp.
 * TimeSeriesImpl.getSamples builds one per slot, so callers hold values that later aggregates
 * cannot change.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * A sample with a fixed timestamp.
 */
public class TimestampBasedSeriesSample extends SecondResolutionTimeSeriesSample {

	private final float minValue;
	private final float maxValue;
	private final float sumValue;
	private final int sampleCount;

	public TimestampBasedSeriesSample(long timestamp, TimeSeriesSample sample) {
		// Copies the four values once; the source sample is not kept.
		this(timestamp, sample.getMin(), sample.getMax(), sample.getSum(), sample.getCount());
	}

	public TimestampBasedSeriesSample(long timestamp, float min, float max, float sum, int count) {
		super(timestamp);
		this.minValue = min;
		this.maxValue = max;
		this.sumValue = sum;
		this.sampleCount = count;
	}

	@Override
	public float getMin() {
		return minValue;
	}

	@Override
	public float getMax() {
		return maxValue;
	}

	@Override
	public float getSum() {
		return sumValue;
	}

	@Override
	public int getCount() {
		return sampleCount;
	}

	@Override
	public float getAvg() {
		// This is float division, so a count of 0 gives NaN or infinity rather than an exception,
		// unlike TimeSeriesSampleImpl.getAvg.
		return sumValue/sampleCount;
	}

	@Override
	public String toString() {
		return "TimestampBasedSeriesSample [timestamp=" + getTimestamp() + ", min=" + minValue + ", max=" + maxValue + ", sum=" + sumValue + ", count=" + sampleCount + "]";
	}
}
