/*
 * Checks quantiles of Percentiles over an evenly spread series of known values. It also checks the
 * median KS test against a baseline in four cases: the same distribution, a slower window, a
 * relative tolerance, and a window with too few values.
 */
package com.dynatrace.diagnostics.core.percentiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.KSTestResult;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestOutcome;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;

class PercentilesBaselineTest {

	/** 1000 response times from 'from' to 'from + 99.9' ms in a scattered order. */
	private static Percentiles responseTimes(double from) {
		// Because 379 and 1000 share no factor, i * 379 mod 1000 visits each of 0 to 999 exactly
		// once. For example, i = 1 gives from + 37.9 and i = 3 gives 1137 mod 1000, so from +
		// 13.7.
		Percentiles percentiles = new Percentiles();
		for (int i = 0; i < 1000; i++) {
			percentiles.add(from + ((i * 379) % 1000) / 10.0);
		}
		return percentiles;
	}

	/**
	 * Only the window and the relative tolerance vary. The other arguments of
	 * ksTestAtSpecificPercentile are the same for every test here.
	 */
	private static KSTestResult medianTest(Percentiles baseline, Percentiles window, double relativeTolerance) {
		return baseline.ksTestAtSpecificPercentile(window, Percentiles.MEDIAN, TestResultType.KSTest50, 0.99, 0, relativeTolerance,
				Percentiles.MEDIAN, -1, 0, false);
	}

	@Test
	void percentilesOfASeriesFollowTheObservedDistribution() {
		Percentiles percentiles = responseTimes(100);

		assertEquals(1000, percentiles.getObservCount());
		assertEquals(100.0, percentiles.getQuantile(0), 0.0);
		assertEquals(199.9, percentiles.getQuantile(1), 1e-9);
		// The values run evenly from 100 to 199.9, so the median is near 150 and the 90th
		// percentile near 190. getP(190) is near 0.9 because 900 of the 1000 values lie below 190.
		assertEquals(150.0, percentiles.getQuantile(Percentiles.MEDIAN), 1.0);
		assertEquals(190.0, percentiles.getQuantile(Percentiles.PERCENTILE90), 1.0);
		assertEquals(0.9, percentiles.getP(190), 0.01);
	}

	@Test
	void slowerWindowViolatesTheBaselineAndTheSameDistributionDoesNot() {
		Percentiles baseline = responseTimes(100);

		KSTestResult same = medianTest(baseline, responseTimes(100), 0);
		assertFalse(same.isViolating());
		// An identical window is expected to give NEED_MORE_DATA rather than a pass.
		assertEquals(TestOutcome.NEED_MORE_DATA, same.getOutcome());

		KSTestResult slower = medianTest(baseline, responseTimes(200), 0);
		assertTrue(slower.isViolating());
		assertEquals(TestOutcome.MORE, slower.getOutcome());
		// The window starting at 200 has a median near 250, against the baseline median near 150.
		assertEquals(150.0, slower.getExpected(), 1.0);
		assertEquals(250.0, slower.getActual(), 1.0);
	}

	@Test
	void relativeToleranceRaisesTheExpectedMedian() {
		Percentiles baseline = responseTimes(100);

		// 20% above the baseline median of 150 is 180; a window with median 180 stays within it
		KSTestResult tolerated = medianTest(baseline, responseTimes(130), 0.2);
		assertFalse(tolerated.isViolating());
		assertEquals(180.0, tolerated.getExpected(), 1.5);

		// With no tolerance, the same window with median near 180 violates the baseline median of
		// 150.
		assertTrue(medianTest(baseline, responseTimes(130), 0).isViolating());
	}

	@Test
	void tooFewObservationsGiveNoResult() {
		Percentiles window = new Percentiles();
		// The 29 values lie far above the baseline, yet the outcome is still NEED_MORE_DATA, so
		// the result follows from the count and not from the distance.
		for (int i = 0; i < 29; i++) {
			window.add(1000 + i);
		}
		KSTestResult result = medianTest(responseTimes(100), window, 0);
		assertEquals(TestOutcome.NEED_MORE_DATA, result.getOutcome());
		assertFalse(result.isViolating());
	}
}
