/*
 * Single shared span of the 10 000 ms that end at the reference time.
 */
package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

/**
 * The last 10 seconds.
 */
public final class Last10Sec extends LastXTimeframe {

	private static final long serialVersionUID = 1L;

	private static final Last10Sec INSTANCE = new Last10Sec();

	private Last10Sec() {
		super(TimeframeType.Last10Sec, 10000L);
	}

	public static Last10Sec getInstance() {
		return INSTANCE;
	}

	/**
	 * Deserializing yields the shared instance again, keeping one object for this type.
	 */
	private Object readResolve() {
		return INSTANCE;
	}
}
