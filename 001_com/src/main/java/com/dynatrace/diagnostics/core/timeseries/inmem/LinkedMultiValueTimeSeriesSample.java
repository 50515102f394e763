/*
 * Holds one flushed slot that merged several values. It keeps min, max, sum and count in separate
 * fields, plus the link to the next stored slot and the number of empty slots that follow it. It
 * is filled through its setters and can be reset for reuse.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * 
 * Extended LinkedTimeSeriesSample containing min/max/sum/count values
 * 
 *
 */
@Deprecated
class LinkedMultiValueTimeSeriesSample implements LinkedTimeSeriesSample {
	
	/**
	 * These extremes only hold until the setters run; LinkedTimeSeries.createSample overwrites all
	 * four values after creating or resetting a sample.
	 */
	private float min = Float.MAX_VALUE;
	private float max = -Float.MAX_VALUE;
	private float sum;
	private int count;
	private LinkedTimeSeriesSample next;
	private short offsetToNext;
	
	protected LinkedMultiValueTimeSeriesSample () {		
	}
	
	@Override
	public LinkedTimeSeriesSample getNext() {
		return next;
	}

	@Override
	public void setNext(LinkedTimeSeriesSample next) {
		this.next = next;
	}

	@Override
	public short getOffsetToNext() {
		return this.offsetToNext;
	}
	
	@Override
	public void setOffsetToNext(short offset) {
		this.offsetToNext = offset;
	}
	
	@Override
	public float getMin() {
		return this.min;
	}

	@Override
	public void setMin(float min) {
		this.min = min;
	}

	@Override
	public float getMax() {
		return this.max;
	}

	@Override
	public void setMax(float max) {
		this.max = max;
	}

	@Override
	public float getSum() {
		return this.sum;
	}

	@Override
	public void setSum(float sum) {
		this.sum = sum;
	}

	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public float getAvg() {
		// A count of 0 would divide by zero. After reset the count is -1, so a reset sample has no
		// average until setCount runs.
		if (count <= 0) {
			throw new IllegalStateException("count must not be <= 0");
		} 
		return sum / count;
	}

	@Override
	public void reset() {
		// The -1 values are placeholders that createSample overwrites. Clearing next and
		// offsetToNext lets the sample be appended as a fresh tail.
		count = -1;
		max = -1;
		min = -1;
		sum = -1;
		offsetToNext = 0;
		next = null;
	}

	@Override
	public void setValue(float value) {
		// A multi-value slot is filled only through min, max, sum and count, so one plain value
		// has nowhere to go.
		throw new UnsupportedOperationException();
	}
}
