/*
 * Holds one flushed slot that received a single value, reporting it as min, max, sum and average
 * with a count of 1. It also keeps the link to the next stored slot and the number of empty slots
 * after it. Only setValue changes the value and every aggregate setter throws, so callers must
 * choose this type only when exactly one value is pending.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * 
 * Extended LinkedTimeSeriesSample containing only one value
 * 
 *
 */
@Deprecated
class LinkedSingleValueTimeSeriesSample implements LinkedTimeSeriesSample {
	
	private float value;
	private LinkedTimeSeriesSample next;
	private short offsetToNext;
	
	protected LinkedSingleValueTimeSeriesSample (float value) {
		this.value = value;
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
		return this.value;
	}

	@Override
	public void setMin(float min) {
		throw new UnsupportedOperationException("setting min not supported");
	}

	@Override
	public float getMax() {
		return this.value;
	}

	@Override
	public void setMax(float max) {
		throw new UnsupportedOperationException("setting max not supported");
	}

	@Override
	public float getSum() {
		return this.value;
	}

	@Override
	public void setSum(float sum) {		
		throw new UnsupportedOperationException("setting sum not supported");
	}

	@Override
	public int getCount() {
		// The count is fixed at 1, so toStatisticalRecord in LinkedTimeSeries always turns this
		// sample into a single-value record.
		return 1;
	}

	@Override
	public void setCount(int count) {
		throw new UnsupportedOperationException("setting count not supported");
	}

	@Override
	public float getAvg() {
		return this.value;
	}

	@Override
	public void reset() {
		// The -1 is a placeholder: LinkedTimeSeries calls setValue right after reset when it
		// reuses this sample.
		value = -1;
		next = null;
		offsetToNext = 0;
	}
	
	@Override
	public void setValue(float value) {
		this.value = value;
	}
}
