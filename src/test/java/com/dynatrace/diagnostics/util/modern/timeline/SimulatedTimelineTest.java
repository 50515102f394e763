/*
 * Counts how often a periodic task wrapped with arguments 0 and 10 runs when a fresh simulated
 * timeline advances to 35.
 */
package com.dynatrace.diagnostics.util.modern.timeline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class SimulatedTimelineTest {

	@Test
	void periodicTaskRunsDuringFirstAdvanceFromZero() throws Exception {
		SimulatedTimeline timeline = new SimulatedTimeline();
		AtomicInteger runs = new AtomicInteger();
		// The wrapper is not kept; creating it with the timeline is enough for the task to run.
		new SimulatedTimeline.TimerTaskWrapper(runs::incrementAndGet, timeline, 0, 10);

		timeline.advanceTo(35);

		// ticks at 10, 20 and 30
		assertEquals(3, runs.get());
	}
}
