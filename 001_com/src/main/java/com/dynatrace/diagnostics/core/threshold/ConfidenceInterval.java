/*
 * Builds an interval centred on the regression's getYBar value. Its half-width is the inverse
 * cumulative t-distribution value at the given probability times a standard deviation. All three
 * values are fixed in the constructor.
 */
package com.dynatrace.diagnostics.core.threshold;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.TDistribution;

public class ConfidenceInterval {

	private final double lowerBound;
	private final double upperBound;
	private final double standardDeviation;

	public ConfidenceInterval(SimpleRegression simpleRegression, TDistribution distribution, double probability) {
		this.standardDeviation = this.computeStandardDeviation(simpleRegression);
		double margin = this.computeMargin(distribution, this.standardDeviation, probability);
		this.upperBound = simpleRegression.getYBar() + margin;
		this.lowerBound = simpleRegression.getYBar() - margin;
	}

	/**
	 * A MathException yields NaN, which then makes both bounds NaN. Example: with yBar 10 and a
	 * margin of 3, the bounds are 7 and 13.
	 */
	private final double computeMargin(TDistribution distribution, double standardDeviation, double probability) {
		try {
			return distribution.inverseCumulativeProbability(probability) * standardDeviation;
		} catch (MathException e) {

		}
		return Double.NaN;
	}

	public double getLowerBound() {
		return this.lowerBound;
	}

	/**
	 * Square root of getSumYY divided by n minus 1; for example, sumYY 8 with n 3 gives 2. A
	 * single sample yields NaN, and so NaN bounds.
	 */
	private double computeStandardDeviation(SimpleRegression simpleRegression) {
		if (simpleRegression.getN() == 1) {
			return Double.NaN;
		} else {
			return Math.sqrt(simpleRegression.getSumYY() / (double) (simpleRegression.getN() - 1));
		}
	}

	public double getStandardDeviation() {
		return this.standardDeviation;
	}

	public double getUpperBound() {
		return this.upperBound;
	}

	@Override
	public String toString() {
		return TextUtils.merge(Messages.ConfidenceInterval_CONFIDENCE_INTERVAL_BOUNDS, new Object[] { TextUtils.formatNumber(lowerBound), TextUtils.formatNumber(upperBound) });
	}
}
