/*
 * Holds a plain fixed span with settable bounds and no reference time, separate from
 * LocationIndependentTimeframe and usable wherever a TimeframeAware is expected.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

import java.io.Serializable;

/**
 * A fixed span of time from a start to an end time (ms since 1970).
 */
public class Timeframe implements TimeframeAware, Serializable {

	private static final long serialVersionUID = 1L;

	private long startTime;
	private long endTime;

	public Timeframe() {
	}

	public Timeframe(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getDuration() {
		return endTime - startTime;
	}

	/** Whether the time lies within start and end, both included. */
	public boolean contains(long time) {
		// Both ends count: for [100, 200], 100 and 200 are inside, 201 is not.
		return time >= startTime && time <= endTime;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof lets subclass instances equal a Timeframe with the same bounds.
		if (!(obj instanceof Timeframe)) {
			return false;
		}
		Timeframe other = (Timeframe) obj;
		return startTime == other.startTime && endTime == other.endTime;
	}

	@Override
	public int hashCode() {
		// Folds each long into an int as Long.hashCode does, then combines the two with 31.
		return (int) (startTime ^ (startTime >>> 32)) * 31 + (int) (endTime ^ (endTime >>> 32));
	}

	@Override
	public String toString() {
		// Prints like [100, 200].
		return "[" + startTime + ", " + endTime + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
