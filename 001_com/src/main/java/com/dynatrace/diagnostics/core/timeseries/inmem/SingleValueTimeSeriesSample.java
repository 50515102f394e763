/*
 * Holds one measured value as an immutable sample: min, max, sum and average all return that value
 * and count is fixed at 1. Every setter throws UnsupportedOperationException, so callers cannot
 * merge further values into it.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;

/* package */ class SingleValueTimeSeriesSample implements TimeSeriesSample {

	private final double value;

	/* package */SingleValueTimeSeriesSample(double value) {
		this.value = value;
	}

	@Override
	public double getMin() {
		return value;
	}

	@Override
	public void setMin(double min) {
		throw new UnsupportedOperationException("setting min not supported");
	}

	@Override
	public double getMax() {
		return value;
	}

	@Override
	public void setMax(double max) {
		throw new UnsupportedOperationException("setting max not supported");
	}

	@Override
	public double getSum() {
		return value;
	}

	@Override
	public void setSum(double sum) {
		throw new UnsupportedOperationException("setting sum not supported");
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public void setCount(int count) {
		throw new UnsupportedOperationException("setting count not supported");
	}

	@Override
	public double getAvg() {
		return value;
	}

	@Override
	public double getByValueType(ValueType valueType) {
		// Only the count type differs. A sample of 7.5 yields 1.0 for count and 7.5 for every
		// other value type.
		if (valueType == ValueType.count) {
			return 1d;
		}
		return value;
	}

}
