/*
 * Spans a fixed length ending at whatever reference time it is evaluated at; type and length are
 * set once, and the Last… singletons, Timeframes constants and OffsetTimeframe build on it.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The span of the given length that ends at the reference time, e.g. the last 30 minutes.
 */
public class LastXTimeframe extends LocationIndependentTimeframe {

	private static final long serialVersionUID = 1L;

	private final TimeframeType type;
	private final long durationMillis;

	public LastXTimeframe(TimeframeType type, long durationMillis) {
		this.type = type;
		this.durationMillis = durationMillis;
	}

	@Override
	public TimeframeType getTimeframeType() {
		return type;
	}

	@Override
	public long getStartTime(long referenceTime) {
		// E.g. reference 10 000 000 with length 1 800 000 gives start 8 200 000.
		return referenceTime - durationMillis;
	}

	@Override
	public long getEndTime(long referenceTime) {
		return referenceTime;
	}

	@Override
	public long getDuration() {
		return durationMillis;
	}

	@Override
	public boolean isLastXTimeFrame() {
		return true;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality by value: an OffsetTimeframe of 60 min equals one of 3 600 000 ms.
		return obj instanceof LastXTimeframe && ((LastXTimeframe) obj).type == type && ((LastXTimeframe) obj).durationMillis == durationMillis;
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}
}
