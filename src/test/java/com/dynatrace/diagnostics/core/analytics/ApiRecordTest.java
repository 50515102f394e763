/*
 * Checks that clone carries over the total-time counter given to the eight-counter constructor and
 * the suspension-time counter given to the five-counter one, by reading their sums back from the
 * copies.
 */
package com.dynatrace.diagnostics.core.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.global.counter.StatCounter;

import org.junit.jupiter.api.Test;

/**
 * Cloning an API record keeps all of its times.
 */
class ApiRecordTest {

	@Test
	void cloneKeepsTotalAndSuspensionTimes() {
		// All eight sums differ, so a sum of 40 read back can only come from the fifth counter.
		ApiRecord withTotals = new ApiRecord("JDBC", new StatCounter(10), new StatCounter(2), new StatCounter(1),
				new StatCounter(3), new StatCounter(40), new StatCounter(8), new StatCounter(4), new StatCounter(6));
		ApiRecord withSuspension = new ApiRecord("JDBC", new StatCounter(10), new StatCounter(2), new StatCounter(1),
				new StatCounter(3), new StatCounter(7));

		assertEquals(40.0, withTotals.clone().getCounterTotalTime().getSum(), 1e-9);
		assertEquals(7.0, withSuspension.clone().getCounterSuspensionTime().getSum(), 1e-9);
	}
}
