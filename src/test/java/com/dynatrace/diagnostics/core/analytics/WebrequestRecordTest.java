/*
 * Checks that a record built from ready-made counters accepts an update and adds its values to
 * them.
 */
package com.dynatrace.diagnostics.core.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.global.counter.StatCounter;

import org.junit.jupiter.api.Test;

/**
 * Adds requests to a web request record.
 */
class WebrequestRecordTest {

	@Test
	void recordBuiltFromCountersTakesARequest() {
		WebrequestRecord record = new WebrequestRecord("/cart", null, null, "CartServlet", "1", "shop", "web", (byte) 0,
				new StatCounter(), new StatCounter(), new StatCounter(), new StatCounter(), new StatCounter());
		// Of the six values, the last (3) is expected in the response time counter and the fifth
		// (800) in the response byte counter.
		record.update(5d, 4d, 1d, 200d, 800d, 3d);
		assertEquals(3d, record.getWebRequestRespTimeCounter().getSum(), 1e-9);
		assertEquals(800d, record.getResponseByteCounter().getSum(), 1e-9);
	}
}
