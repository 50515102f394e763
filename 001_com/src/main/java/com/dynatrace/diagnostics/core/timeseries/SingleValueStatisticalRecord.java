package com.dynatrace.diagnostics.core.timeseries;

/**
 * A record of one measurement: min, max, sum and average are the value, the count is 1.
 */
public class SingleValueStatisticalRecord implements StatisticalRecord {

	private final float value;
	private final long timestamp;

	public SingleValueStatisticalRecord(float value, long timestamp) {
		this.value = value;
		this.timestamp = timestamp;
	}

	@Override
	public float getMin() {
		return value;
	}

	@Override
	public float getMax() {
		return value;
	}

	@Override
	public float getSum() {
		return value;
	}

	@Override
	public float getAvg() {
		return value;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String toString() {
		return "SingleValueStatisticalRecord [value=" + value + ", timestamp=" + timestamp + "]";
	}
}
