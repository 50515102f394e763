package com.dynatrace.diagnostics.core.ci.statistics;

import com.dynatrace.diagnostics.core.ci.common.TestMeasureTrend;
import com.dynatrace.diagnostics.core.threshold.ConfidenceInterval;
import com.dynatrace.diagnostics.core.threshold.SimpleRegression;
import com.dynatrace.diagnostics.server.shared.TestsConfig;

/**
 * Handles all the math's related to CI Results.
 * 
 *
 */
public class TestCalculator {
	/**
	 * Public mutable holder for one corridor. When built by calculateCorridor, minimum is never
	 * negative and maximum is never below minimum.
	 */
	public final static class CorridorResult {
		public double minimum;

		public double maximum;
		
		public double volatility;
		
		public TestMeasureTrend trend;

		public CorridorResult(double minimum, double maximum,
				double volatility, TestMeasureTrend trend) {
			this.minimum = minimum;
			this.maximum = maximum;
			this.volatility = volatility;
			this.trend = trend;
		}
	}

	/**
	 * Calculates alpha value based on the false positive percentage set up in
	 * the configuration.
	 * 
	 * @param config
	 *            - CI config
	 * @return value of alpha
	 */
	public static double getAlphaValue(TestsConfig config) {
		double falsePositivePercentage = config.getFalsePositivePercent();
		// Turns the configured percent into a confidence level; a false positive percent of 5
		// gives 1 - 0.05 = 0.95.
		return 1 - (falsePositivePercentage / 100);
	}
	

	/**
	 * Calculates corridor for a set of historical points.
	 * 
	 * @param historicalData
	 *            - historical samples passed to the regression.
	 * @param config
	 *            - CI config
	 * @return the corridor, or <code>null</code> if there are fewer than two samples
	 */
	public static CorridorResult calculateCorridor(double[][] historicalData, TestsConfig config) {
		// If we have not enough history we return no result.
		if (historicalData.length <= 1) {
			// Zero or one sample yields null, so callers must handle a missing corridor.
			return null;
		}

		SimpleRegression simpleRegression = new SimpleRegression(historicalData.length - 1);
		simpleRegression.addData(historicalData);

		ConfidenceInterval confidenceInterval = simpleRegression.getConfidenceInterval(getAlphaValue(config));
		
		double lowerBound = confidenceInterval.getLowerBound();
		double upperBound = confidenceInterval.getUpperBound();

		// fill up the result corridor
		if (lowerBound < 0) {
			// The corridor never reaches below zero.
			lowerBound = 0;
		}

		// Raising the upper bound after clamping keeps maximum >= minimum; an interval of (-5, -2)
		// becomes (0, 0).
		if (upperBound < lowerBound) {
			upperBound = lowerBound;
		}
		
		return new CorridorResult(lowerBound, upperBound, simpleRegression.getCoefficientOfVariation(), TestMeasureTrend.fromSlope(simpleRegression.getSlope()));
	}

}
