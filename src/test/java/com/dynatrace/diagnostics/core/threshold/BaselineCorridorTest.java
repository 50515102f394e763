/*
 * Checks the statistics behind baselines. SimpleRegression yields a mean and a one-sided t-based
 * corridor, and StatisticsUtils.tConfidenceInterval tests a value against such a corridor stored
 * per 15-minute slot. StatisticsUtils.binomTest compares failure counts with a baseline failure
 * rate, using the fixed BINOM settings.
 */
package com.dynatrace.diagnostics.core.threshold;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.PoissonTestResult;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResult;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

class BaselineCorridorTest {

	/**
	 * Fixed confidences and minimum violations, so binomTest results depend only on the counts
	 * passed.
	 */
	private static final BinomTestConfigurationInterface BINOM = new BinomTestConfigurationInterface() {
		@Override
		public double getBinomTestConfidence() {
			return 0.99;
		}

		@Override
		public double getBinomTestMoreDataConfidence() {
			return 0.999;
		}

		@Override
		public double getBinomTestMinimumViolationAbsolute() {
			return 0.01;
		}

		@Override
		public double getBinomTestMinimumViolationRelative() {
			return 0.5;
		}
	};

	@Test
	void loadBaselineFromMeasurementsFlagsAViolation() {
		// requests per minute over one quarter hour: mean 100, standard deviation 10
		double[] perMinute = { 90, 110, 90, 110, 90, 110, 90, 110, 100, 100 };
		long start = 1_000_000_000_000L;
		SimpleRegression load = new SimpleRegression();
		for (int i = 0; i < perMinute.length; i++) {
			load.addData(start + i * 60000L, perMinute[i]);
		}
		// getYBar and getSumY / getN agree on the mean of y.
		assertEquals(100, load.getYBar(), 1e-9);
		assertEquals(100, load.getSumY() / load.getN(), 1e-9);

		ConfidenceInterval corridor = load.getConfidenceInterval(0.99);
		// Eight values lie 10 from the mean and two lie on it, so the squares sum to 800; divided
		// by n - 1 = 9 that gives about 9.43.
		double sd = Math.sqrt(800.0 / 9);
		assertEquals(sd, corridor.getStandardDeviation(), 1e-9);
		// one-sided 99% t quantile for 9 degrees of freedom is 2.821
		assertEquals(100 + 2.821 * sd, corridor.getUpperBound(), 0.01);
		// With sd about 9.43 the corridor runs from about 73.4 to 126.6.
		assertEquals(100 - 2.821 * sd, corridor.getLowerBound(), 0.01);

		// The slot map is keyed by the start's 15-minute segment and holds mean, upper bound and
		// the lower bound clamped at zero.
		IntHashMap<double[]> slots = new IntHashMap<double[]>();
		slots.put(StatisticsUtils.get15MinTimeSegment(start),
				new double[] { 100, corridor.getUpperBound(), Math.max(corridor.getLowerBound(), 0.0) });

		// 112 lies inside the corridor, so it is not violating.
		PoissonTestResult normal = StatisticsUtils.tConfidenceInterval(112, start, slots);
		assertFalse(normal.isViolating());
		PoissonTestResult peak = StatisticsUtils.tConfidenceInterval(160, start, slots);
		assertTrue(peak.isViolating());
		// 40 is below the lower bound of about 73.4: not violating, yet significant.
		PoissonTestResult dip = StatisticsUtils.tConfidenceInterval(40, start, slots);
		assertFalse(dip.isViolating());
		assertTrue(dip.isSignificant());
	}

	@Test
	void oneMeasurementGivesNoCorridor() {
		SimpleRegression single = new SimpleRegression();
		single.addData(0, 42);
		ConfidenceInterval corridor = single.getConfidenceInterval(0.99);
		// With one measurement there is no spread, so both bounds are NaN.
		assertTrue(Double.isNaN(corridor.getUpperBound()));
		assertTrue(Double.isNaN(corridor.getLowerBound()));
		// without a baseline for the time slot nothing is violated
		assertFalse(StatisticsUtils.tConfidenceInterval(1000, 0, new IntHashMap<double[]>()).isViolating());
	}

	@Test
	void regressionSlopeAndVariation() {
		SimpleRegression rising = new SimpleRegression(3);
		// y rises by 2 for each step of x.
		rising.addData(new double[][] { { 0, 10 }, { 1, 12 }, { 2, 14 }, { 3, 16 } });
		assertEquals(2, rising.getSlope(), 1e-9);
		// The y values 10 to 16 have mean 13 and squared deviations 9 + 1 + 1 + 9 = 20; the sample
		// standard deviation sqrt(20 / 3) divided by 13 gives the coefficient of variation.
		assertEquals(Math.sqrt(20.0 / 3) / 13, rising.getCoefficientOfVariation(), 1e-9);
	}

	@Test
	void failureRateAboveTheBaselineViolates() {
		// baseline failure rate 1%, 200 transactions
		TestResult many = StatisticsUtils.binomTest(30, 200, 0.01, BINOM);
		assertTrue(many.isViolating());
		// 2 in 200 is exactly the baseline rate.
		TestResult few = StatisticsUtils.binomTest(2, 200, 0.01, BINOM);
		assertFalse(few.isViolating());
		// under 30 transactions no verdict is given
		TestResult tooFew = StatisticsUtils.binomTest(20, 29, 0.01, BINOM);
		assertFalse(tooFew.isSignificant());
	}
}
