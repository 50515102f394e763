/*
 * Checks that a series built with buffer size 40000 keeps that size and, once flushed, returns its
 * one sample at index 0 with average 3.0 and time 1000.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AggregatedTimeSeriesTest {

	@Test
	void bufferAboveShortRangeHoldsItsValues() {
		AggregatedTimeSeries series = new AggregatedTimeSeries(null, 1000L, 40000, 10L);
		series.add(1, 5, 2, 6);
		series.flush();
		assertEquals(40000, series.getBufferSize());
		assertEquals(3.0, series.getAvg(0));
		assertEquals(1000L, series.getTime(0));
	}
}
