/*
 * Checks that the factory's default collector keeps at most the given number of records. With a
 * limit of 2 and counters of 10, 30 and 20, two records stay and the one built from 30 comes
 * first.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.global.counter.StatCounter;

class DefaultTopXCollectorFactoryTest {

	@Test
	void defaultCollectorKeepsAtMostMaxRecords() {
		TopXCollector<TopXRecord> collector = new DefaultTopXCollectorFactory(2).createTopXCollector();
		collector.collect(new TopXRecord("a", new StatCounter(10)));
		collector.collect(new TopXRecord("b", new StatCounter(30)));
		collector.collect(new TopXRecord("c", new StatCounter(20)));

		assertEquals(2, collector.getTopX().size());
		assertEquals("b", collector.getTopX().iterator().next().getPathType());
	}
}
