/*
 * Single shared span of 86 400 000 ms (24 × 3 600 000) ending at the reference time.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The last 24 hours.
 */
public final class Last24h extends LastXTimeframe {

	private static final long serialVersionUID = 1L;

	private static final Last24h INSTANCE = new Last24h();

	private Last24h() {
		super(TimeframeType.Last24h, 86400000L);
	}

	public static Last24h getInstance() {
		return INSTANCE;
	}

	/**
	 * Deserializing yields the shared instance, not a second copy.
	 */
	private Object readResolve() {
		return INSTANCE;
	}
}
