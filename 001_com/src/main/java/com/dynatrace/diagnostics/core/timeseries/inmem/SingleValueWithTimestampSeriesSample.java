/*
 * A fixed single value with a second-resolution timestamp, reported as min, max, sum and average
 * with a count of 1.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * 
 * Time aware single value series sample
 * 
 *
 */
class SingleValueWithTimestampSeriesSample extends SecondResolutionTimeSeriesSample {
	
	private final float value;
	
	SingleValueWithTimestampSeriesSample(float value, long timestamp) {
    	// The base class rejects negative timestamps and truncates them to whole seconds.
    	super(timestamp);
    	this.value = value;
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
}
