/*
 * Single shared span of 3 600 000 ms (60 × 60 000) ending at the reference time.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The last hour.
 */
public final class Last1h extends LastXTimeframe {

	private static final long serialVersionUID = 1L;

	private static final Last1h INSTANCE = new Last1h();

	private Last1h() {
		super(TimeframeType.Last1h, 3600000L);
	}

	public static Last1h getInstance() {
		return INSTANCE;
	}

	/**
	 * Deserializing yields the shared instance, not a second copy.
	 */
	private Object readResolve() {
		return INSTANCE;
	}
}
