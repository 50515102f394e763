/*
 * Checks Percentiles against series whose answers are known: a run of whole numbers, five exact
 * values, two merged halves, negative values, and full KS tests. Values are added in seeded random
 * order, so results don't rely on sorted input and each run repeats the same way. Tests that could
 * loop run under a five-second preemptive timeout.
 */
package com.dynatrace.diagnostics.core.percentiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;

class PercentilesTest {

	/**
	 * Returns from to to inclusive, so 1 to 10000 gives 10000 values. The values are shuffled in
	 * place by a Fisher-Yates swap, and the seeded Random gives the same order for a seed every
	 * run.
	 */
	private static double[] shuffled(int from, int to, long seed) {
		double[] values = new double[to - from + 1];
		for (int i = 0; i < values.length; i++) {
			values[i] = from + i;
		}
		Random random = new Random(seed);
		for (int i = values.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			double t = values[i];
			values[i] = values[j];
			values[j] = t;
		}
		return values;
	}

	@Test
	void medianAndP90OfAMeasurementSeries() {
		Percentiles p = new Percentiles();
		for (double v : shuffled(1, 10000, 7)) {
			p.add(v);
		}

		assertEquals(10000, p.getObservCount());
		assertEquals(1, p.getMin());
		assertEquals(10000, p.getMax());
		// For the values 1 to 10000 the true median and 90th percentile are 5000 and 9000. The
		// margin of 150 allows for an estimated quantile.
		assertEquals(5000, p.getQuantile(Percentiles.MEDIAN), 150);
		assertEquals(9000, p.getQuantile(Percentiles.PERCENTILE90), 150);
		assertEquals(0.5, p.getP(5000), 0.02);
	}

	@Test
	void fewObservationsInterpolateExactly() {
		Percentiles p = new Percentiles();
		for (double v : new double[] { 40, 10, 30, 20, 50 }) {
			p.add(v);
		}

		// five sorted observations: q 0.6 lies 40% of the way from the third to the fourth
		assertEquals(34, p.getQuantile(0.6), 1e-9);
		// Quantiles 0 and 1 are expected to return the smallest and largest observation exactly.
		assertEquals(10, p.getQuantile(0));
		assertEquals(50, p.getQuantile(1));
	}

	@Test
	void aggregatedPercentilesFollowTheCombinedSeries() {
		Percentiles low = new Percentiles();
		for (double v : shuffled(1, 5000, 1)) {
			low.add(v);
		}
		Percentiles high = new Percentiles();
		for (double v : shuffled(5001, 10000, 2)) {
			high.add(v);
		}

		// The halves meet at 5000, so the merged median should sit near that boundary and the 90th
		// percentile near 9000.
		Percentiles both = new Percentiles(Arrays.asList(low, high));

		assertEquals(10000, both.getObservCount());
		assertEquals(1, both.getMin());
		assertEquals(10000, both.getMax());
		assertEquals(5000, both.getQuantile(Percentiles.MEDIAN), 200);
		assertEquals(9000, both.getQuantile(Percentiles.PERCENTILE90), 200);
	}

	@Test
	void fullKsTestOfAWholeSeriesBelowTheOtherIsSignificant() {
		Percentiles low = new Percentiles();
		for (double v : shuffled(1, 100, 3)) {
			low.add(v);
		}
		Percentiles high = new Percentiles();
		for (double v : shuffled(1001, 1100, 4)) {
			high.add(v);
		}

		// The ranges 1 to 100 and 1001 to 1100 don't overlap, so the test at the median must be
		// significant.
		assertTrue(low.ksTestFullAtSpecificPercentile(high, Percentiles.MEDIAN, StatisticsUtils.TestResultType.KSTest50, 0.99, 0, 0, 0).isSignificant());
	}

	@Test
	void fullKsTestAgainstFewerMarkersCompletes() {
		Percentiles many = new Percentiles();
		for (double v : shuffled(1, 100, 5)) {
			many.add(v);
		}
		// This instance is built directly from five marker values and counts rather than by adding
		// observations.
		Percentiles five = new Percentiles(false, new double[] { 0, 10, 20, 30, 40 }, new int[] { 1, 26, 51, 76, 100 }, 100, 40, 0);

		// If the test against five markers doesn't return within five seconds, the timeout fails
		// the test instead of letting it hang.
		assertTrue(assertTimeoutPreemptively(Duration.ofSeconds(5), () -> many.ksTestFullAtSpecificPercentile(five, Percentiles.MEDIAN, StatisticsUtils.TestResultType.KSTest50, 0.99, 0, 0, 0)).isSignificant());

		// All five markers lie between 50.1 and 50.5, a narrow band in the middle of the 1 to 100
		// series.
		Percentiles narrow = new Percentiles(false, new double[] { 50.1, 50.2, 50.3, 50.4, 50.5 }, new int[] { 1, 26, 51, 76, 100 }, 100, 50.5, 50.1);
		assertTrue(many.ksTestFullAtSpecificPercentile(narrow, Percentiles.MEDIAN, StatisticsUtils.TestResultType.KSTest50, 0.99, 0, 0, 0).isSignificant());
	}

	@Test
	void negativeObservationsKeepTheirMaximum() {
		Percentiles p = new Percentiles();
		for (double v : shuffled(-100, -1, 6)) {
			p.add(v);
		}

		// Every value is at most -1, so the maximum and quantile 1 are -1. getP(-0.5) is 1 because
		// no value exceeds -0.5.
		assertEquals(-1, p.getMax());
		assertEquals(-1, p.getQuantile(1));
		assertEquals(1.0, p.getP(-0.5));
	}

	@Test
	void bisectionAggregationOfNegativeValuesCompletes() {
		Percentiles low = new Percentiles();
		for (double v : shuffled(-10000, -5001, 1)) {
			low.add(v);
		}
		Percentiles high = new Percentiles();
		for (double v : shuffled(-5000, -1, 2)) {
			high.add(v);
		}

		// Bisection-search aggregation of the merged range -10000 to -1 runs under a five-second
		// timeout. The median is expected near -5000.
		Percentiles both = assertTimeoutPreemptively(Duration.ofSeconds(5), () -> new Percentiles(Arrays.asList(low, high), Percentiles.AGGREGATION_MODE.BISECTION_SEARCH));

		assertEquals(-5000, both.getQuantile(Percentiles.MEDIAN), 200);
	}
}
