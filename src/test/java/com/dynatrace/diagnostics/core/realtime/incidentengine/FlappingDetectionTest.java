/*
 * Drives FlappingDetection with sequences of severities and checks the state it reports after each
 * check. Alternating severities must reach started within 22 checks, after which the detector
 * reports flapping. Steady informational values then keep it flapping until it reports stopped,
 * and then nonflapping. A constant severity never flaps, and a history of two entries flaps on a
 * single change.
 */
package com.dynatrace.diagnostics.core.realtime.incidentengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.realtime.incidentengine.FlappingDetection.State;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;

class FlappingDetectionTest {

	@Test
	void alternatingViolationsStartFlappingAndCalmStopsIt() {
		FlappingDetection flap = new FlappingDetection();
		State state = null;
		int checks = 0;
		// a rule that violates and recovers on every evaluation
		while (state != State.started) {
			state = flap.check(checks % 2 == 0 ? Severity.severe : Severity.informational);
			checks++;
			// Caps the loop at 22 checks, so a detector that never starts fails the assertion
			// instead of looping forever.
			if (checks > 21) {
				break;
			}
		}
		assertEquals(State.started, state);
		assertEquals(State.flapping, flap.check(Severity.severe));

		// steady again: the detector stays flapping until the changes fall to the low threshold
		state = null;
		for (int i = 0; i < 21 && state != State.stopped; i++) {
			state = flap.check(Severity.informational);
			if (state != State.stopped) {
				assertEquals(State.flapping, state);
			}
		}
		assertEquals(State.stopped, state);
		assertEquals(State.nonflapping, flap.check(Severity.informational));
	}

	@Test
	void aSingleViolationIsNoFlapping() {
		FlappingDetection flap = new FlappingDetection();
		assertEquals(State.nonflapping, flap.check(Severity.warning));
		for (int i = 0; i < 30; i++) {
			assertEquals(State.nonflapping, flap.check(Severity.warning));
		}
		assertEquals(State.nonflapping, flap.check(Severity.informational));
	}

	@Test
	void twoEntryHistoryFlapsOnAnyChange() {
		FlappingDetection flap = new FlappingDetection();
		flap.setMaxStateHistoryEntries(2);
		assertEquals(State.nonflapping, flap.check(FlappingDetection.STATE_OK, true));
		assertEquals(State.started, flap.check(FlappingDetection.STATE_WARN, true));
		// With this short history, repeating STATE_WARN once after the change is enough to report
		// stopped.
		assertEquals(State.stopped, flap.check(FlappingDetection.STATE_WARN, true));
	}
}
