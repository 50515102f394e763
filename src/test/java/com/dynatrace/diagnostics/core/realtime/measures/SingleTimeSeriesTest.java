package com.dynatrace.diagnostics.core.realtime.measures;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SingleTimeSeriesTest {

	@Test
	void wrappedBufferOfSeveralSlotsGivesTheTimeOfTheCurrentRound() {
		// 2500 values in slots of 1000; after 3700 writes the cursor is at ring position 1200.
		SingleTimeSeries series = new SingleTimeSeries(null, 2500, 10);
		series.setStartTime(0);
		for (int i = 0; i < 3700; i++) {
			series.write(i);
		}
		// Position 500 was written in the second round, as value 3000 at time 30000.
		int i = 1800;
		assertEquals(3000.0, series.get(i));
		assertEquals(30000L, series.getTime(i));
	}
}
