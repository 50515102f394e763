/*
 * Checks that a logging measure's key joins level and logger name as "SEVERE, shop.Cart", so two
 * measures of the same level but with different loggers get different keys.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class LoggingMeasureTest {

	@Test
	void keyTellsMeasuresOfOneLevelApartByLoggerName() {
		LoggingMeasure shop = new LoggingMeasure(null, "SEVERE", "shop.Cart", null);
		LoggingMeasure store = new LoggingMeasure(null, "SEVERE", "shop.Store", null);
		assertEquals("SEVERE, shop.Cart", shop.getKey());
		assertNotEquals(shop.getKey(), store.getKey());
	}
}
