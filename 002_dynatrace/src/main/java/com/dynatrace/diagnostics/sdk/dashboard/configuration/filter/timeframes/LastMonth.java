/*
 * Single shared span of 31 days ending at the reference time, 31 days whatever the calendar month.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The last 31 days.
 */
public final class LastMonth extends LastXTimeframe {

	private static final long serialVersionUID = 1L;

	private static final LastMonth INSTANCE = new LastMonth();

	private LastMonth() {
		// The long factor keeps 2 678 400 000 ms from overflowing int arithmetic.
		super(TimeframeType.LastMonth, 31L * 86400000L);
	}

	public static LastMonth getInstance() {
		return INSTANCE;
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
