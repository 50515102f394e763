/*
 * Single shared span of 365 days ending at the reference time, leap years not counted.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The last 365 days.
 */
public final class LastYear extends LastXTimeframe {

	private static final long serialVersionUID = 1L;

	private static final LastYear INSTANCE = new LastYear();

	private LastYear() {
		// The long factor keeps 31 536 000 000 ms from overflowing int arithmetic.
		super(TimeframeType.LastYear, 365L * 86400000L);
	}

	public static LastYear getInstance() {
		return INSTANCE;
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
