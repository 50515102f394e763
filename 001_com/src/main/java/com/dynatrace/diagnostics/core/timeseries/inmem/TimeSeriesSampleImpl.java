/*
 * Mutable min, max, sum and count holder, starting at MAX_VALUE, -MAX_VALUE, 0 and 0 so that any
 * real value wins the first min or max comparison. merge folds another sample into this one, and
 * reset returns all four fields to those starting values.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * Implementation of a {@link MutableTimeSeriesSample}.
 */
public class TimeSeriesSampleImpl implements MutableTimeSeriesSample {

	private float	min		= Float.MAX_VALUE;
	private float	max		= -Float.MAX_VALUE;
	private float	sum		= 0;
	private int		count	= 0;

	/**
	 * Default constructor without parameters
	 */
	public TimeSeriesSampleImpl() {
		super();
	}

	@Override
	public float getMin() {
		return min;
	}

	@Override
	public void setMin(float min) {
		this.min = min;
	}

	@Override
	public float getMax() {
		return max;
	}

	@Override
	public void setMax(float max) {
		this.max = max;
	}

	@Override
	public float getSum() {
		return sum;
	}

	@Override
	public void setSum(float sum) {
		this.sum = sum;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public float getAvg() {
		// An empty sample has no average, so this throws rather than dividing by zero.
		if (count <= 0) {
			throw new IllegalStateException("count must not be <= 0");
		}
		return sum / count;
	}

	public void merge(TimeSeriesSample other) {
		// A NaN field takes the other sample's value outright; otherwise fields combine. For
		// example, min 2 merged with min 1 gives 1, and counts add.
		min = Float.isNaN(min) ? other.getMin() : Math.min(other.getMin(), min);
		max = Float.isNaN(max) ? other.getMax() : Math.max(other.getMax(), max);
		sum = Float.isNaN(sum) ? other.getSum() : sum + other.getSum();
		count = count + other.getCount();
	}

	public void reset() {
		this.min = Float.MAX_VALUE;
		this.max = -Float.MAX_VALUE;
		this.sum = 0;
		this.count = 0;
	}
}
