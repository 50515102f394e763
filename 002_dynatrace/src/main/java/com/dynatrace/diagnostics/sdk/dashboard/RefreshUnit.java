package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.concurrent.TimeUnit;

/**
 * The unit of an automatic refresh interval.
 */
public enum RefreshUnit {
	SECONDS(TimeUnit.SECONDS), MINUTES(TimeUnit.MINUTES), HOURS(TimeUnit.HOURS), DAYS(TimeUnit.DAYS);

	private final TimeUnit timeUnit;

	RefreshUnit(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	/** The given number of this unit in milliseconds. */
	public long toMillis(int amount) {
		return timeUnit.toMillis(amount);
	}
}
