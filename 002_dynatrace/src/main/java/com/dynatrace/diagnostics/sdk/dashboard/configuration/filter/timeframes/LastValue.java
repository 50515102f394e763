package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * Stands for "the latest value only": its span is the reference time itself. Recognized by
 * identity ({@link #getInstance()}).
 */
public final class LastValue extends LocationIndependentTimeframe {

	private static final long serialVersionUID = 1L;

	private static final LastValue INSTANCE = new LastValue();

	private LastValue() {
	}

	public static LastValue getInstance() {
		return INSTANCE;
	}

	private Object readResolve() {
		return INSTANCE;
	}

	@Override
	public TimeframeType getTimeframeType() {
		return TimeframeType.LastValue;
	}

	@Override
	public long getStartTime(long referenceTime) {
		return referenceTime;
	}

	@Override
	public long getEndTime(long referenceTime) {
		return referenceTime;
	}
}
