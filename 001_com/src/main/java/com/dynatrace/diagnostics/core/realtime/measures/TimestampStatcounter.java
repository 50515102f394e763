/*
 * Carries a counter object with its timestamp and reports itself as a stat counter metric. The
 * base class returns false for that check.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.counter.CounterInterface;

/**
 * TimestampObject for Statcounters only.
 */
public class TimestampStatcounter extends TimestampObject {

	public TimestampStatcounter(long timestamp, CounterInterface statcounter) {
		super(timestamp, statcounter);
	}

	@Override
	public boolean isStatCounterMetric() {
		return true;
	}
}
