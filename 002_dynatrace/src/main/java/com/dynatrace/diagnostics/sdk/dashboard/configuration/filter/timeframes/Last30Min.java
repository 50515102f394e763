/*
 * Single shared span of 1 800 000 ms (30 × 60 000) ending at the reference time; Timeframes
 * returns it as the default.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The last 30 minutes.
 */
public final class Last30Min extends LastXTimeframe {

	private static final long serialVersionUID = 1L;

	private static final Last30Min INSTANCE = new Last30Min();

	private Last30Min() {
		super(TimeframeType.Last30Min, 1800000L);
	}

	public static Last30Min getInstance() {
		return INSTANCE;
	}

	/**
	 * Deserializing yields the shared instance.
	 */
	private Object readResolve() {
		return INSTANCE;
	}
}
