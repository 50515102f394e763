package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Spreads a sum over a count of values inside a min-max range.
 */
class MinMaxAvgInterpolatorTest {

	@Test
	void twoValuesReachTheGivenSum() {
		double[] total = new double[2];
		new MinMaxAvgInterpolator().interpolate(10d, 2, 2d, 9d, val -> {
			total[0] += val;
			total[1]++;
		});
		assertEquals(2d, total[1]);
		assertEquals(10d, total[0], 1e-9);
	}
}
