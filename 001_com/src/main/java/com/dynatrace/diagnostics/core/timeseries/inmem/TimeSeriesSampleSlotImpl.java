/*
 * Adds a slot number to a sample so TimeSeriesImpl can sort and look up slots; slot -1 marks a
 * reset sample that is free for reuse.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * Sample that aggregates the values of a single slot of a {@link TimeSeriesImpl}
 */
public class TimeSeriesSampleSlotImpl extends TimeSeriesSampleImpl implements Comparable<TimeSeriesSampleSlotImpl>{

	private int slot = -1;

	public TimeSeriesSampleSlotImpl(int slot) {
		super();
		this.slot = slot;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	@Override
	public void reset() {
		setMin(Float.MAX_VALUE);
		setMax(-Float.MAX_VALUE);
		setSum(0);
		setCount(0);
		// Setting -1 is what makes isReset answer true, so flush can park this object and
		// aggregate can hand it out again.
		slot = -1;
	}

	public boolean isReset() {
		return slot == -1;
	}

	@Override
	public int compareTo(TimeSeriesSampleSlotImpl o) {
		// Orders by slot number only, giving the ascending order that SortedArrayList keeps.
		if(slot < o.slot) {
			return -1;
		} else if(slot > o.slot) {
			return 1;
		}
		return 0;
	}

	@Override
	public String toString() {
		return "TimeSeriesSampleSlotImpl [slot=" + slot + "]";
	}
}
