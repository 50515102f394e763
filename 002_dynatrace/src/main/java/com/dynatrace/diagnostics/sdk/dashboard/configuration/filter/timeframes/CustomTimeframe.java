/*
 * Keeps a fixed span whose stored start and end are returned unchanged whatever the reference
 * time, so evaluating it now or later gives the same bounds; setters change them in place.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * A fixed timeframe from a start to an end time (milliseconds since the epoch).
 */
public class CustomTimeframe extends LocationIndependentTimeframe {

	private static final long serialVersionUID = 1L;

	private long startTime;
	private long endTime;

	/**
	 * Leaves both bounds 0; getId then shows only the label, as it prints bounds only when the end
	 * is not 0.
	 */
	public CustomTimeframe() {
	}

	public CustomTimeframe(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	public TimeframeType getTimeframeType() {
		return TimeframeType.CustomTimeframe;
	}

	@Override
	public long getStartTime(long referenceTime) {
		return startTime;
	}

	@Override
	public long getEndTime(long referenceTime) {
		return endTime;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	@Override
	public long getDuration() {
		return endTime - startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing classes exactly keeps a DiagnoseTimeframe from equalling a CustomTimeframe
		// with the same bounds.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		CustomTimeframe o = (CustomTimeframe) obj;
		return startTime == o.startTime && endTime == o.endTime;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(startTime) * 31 + Long.hashCode(endTime);
	}
}
