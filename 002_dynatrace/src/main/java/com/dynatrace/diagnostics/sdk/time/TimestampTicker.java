package com.dynatrace.diagnostics.sdk.time;

import java.util.concurrent.TimeUnit;

import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.google.common.base.Ticker;

/**
 * A ticker that follows a timeline (real or simulated) instead of the system clock, so
 * stopwatches measure timeline time.
 */
public class TimestampTicker extends Ticker {

	private final TimestampProvider timeline;

	public TimestampTicker(TimestampProvider timeline) {
		this.timeline = timeline;
	}

	/** the timeline's current time in nanoseconds */
	@Override
	public long read() {
		return TimeUnit.MILLISECONDS.toNanos(timeline.getCurrentTimestamp());
	}
}
