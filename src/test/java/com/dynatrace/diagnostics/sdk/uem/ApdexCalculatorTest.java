/*
 * Checks how action durations are sorted into satisfied, tolerating and frustrated zones around
 * the two thresholds, how failed actions are rated, and how a visit counts samples and keeps its
 * last zone.
 */
package com.dynatrace.diagnostics.sdk.uem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ApdexCalculatorTest {

	@Test
	void actionsAreRatedByTheirDurationAndCountedPerZone() {
		Bandwidth bandwidth = new Bandwidth(2000f);
		ApdexCalculator visit = new ApdexCalculator(3000);
		long[] durations = { 800, 3000, 3001, 12000, 12001 };
		for (long duration : durations) {
			// With thresholds 3000 and 12000, the bounds are inclusive: 800 and 3000 are
			// satisfied, 3001 and 12000 are tolerating, and 12001 is frustrated.
			visit.addSample(ApdexCalculator.getUserExperienceZone(3000, 12000, duration, bandwidth, false), true);
		}

		assertEquals(2, visit.getCountSatisified());
		assertEquals(2, visit.getCountTolerating());
		assertEquals(1, visit.getCountFrustrating());
		assertEquals(5, visit.getTotalCount());
		assertEquals(Zone.FRUSTRATED, visit.getLastExperienceZone());
		// (2 + 2 / 2) / 5
		assertEquals(ApdexCalculator.Rating.POOR, ApdexCalculator.Rating.fromApdex((2 + 2 / 2.0) / 5));
	}

	@Test
	void aFailedActionIsFrustratedWhateverItsDuration() {
		assertEquals(Zone.FRUSTRATED, ApdexCalculator.getUserExperienceZone(3000, 12000, 100, new Bandwidth(-1f), true));
		// The failed flag counts only for the user experience zone; the performance zone rates the
		// same 100 purely by duration.
		assertEquals(Zone.SATISFIED, ApdexCalculator.getPerformanceZone(3000, 12000, 100, new Bandwidth(-1f)));
	}

	@Test
	void anOlderActionArrivingLateDoesNotChangeTheLastZone() {
		ApdexCalculator visit = new ApdexCalculator(3000);
		visit.addSample(Zone.TOLERATING, true);
		visit.addSample(Zone.FRUSTRATED, false);
		// The sample passed with false is counted but does not become the last zone. The UNKNOWN
		// sample is neither counted nor taken as the last zone, so the total is 2 and the last
		// zone stays TOLERATING.
		visit.addSample(Zone.UNKNOWN, true);

		assertEquals(Zone.TOLERATING, visit.getLastExperienceZone());
		assertEquals(2, visit.getTotalCount());
	}
}
