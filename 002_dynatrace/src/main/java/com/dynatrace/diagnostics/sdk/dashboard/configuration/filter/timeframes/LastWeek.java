/*
 * Single shared span of 604 800 000 ms (7 × 86 400 000) ending at the reference time.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The last 7 days.
 */
public final class LastWeek extends LastXTimeframe {

	private static final long serialVersionUID = 1L;

	private static final LastWeek INSTANCE = new LastWeek();

	private LastWeek() {
		super(TimeframeType.LastWeek, 604800000L);
	}

	public static LastWeek getInstance() {
		return INSTANCE;
	}

	/**
	 * Deserializing yields the shared instance, not a second copy.
	 */
	private Object readResolve() {
		return INSTANCE;
	}
}
