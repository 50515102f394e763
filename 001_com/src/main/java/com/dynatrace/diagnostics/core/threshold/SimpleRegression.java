package com.dynatrace.diagnostics.core.threshold;

import org.apache.commons.math.distribution.TDistribution;
import org.apache.commons.math.distribution.TDistributionImpl;

/**
 * Least squares line through (x, y) points, kept as running sums so no point is stored. Besides
 * slope and mean it gives a confidence interval of y around its mean and the coefficient of
 * variation of y.
 */
public class SimpleRegression {

	/** degrees of freedom of the t distribution; 0 means n - 1 of the points added */
	private final int degrees;

	private double sumX;
	private double sumY;
	/** sum of squared deviations of x from its mean */
	private double sumXX;
	/** sum of squared deviations of y from its mean */
	private double sumYY;
	/** sum of cross products of the deviations */
	private double sumXY;
	private long n;
	private double xbar;
	private double ybar;

	public SimpleRegression() {
		this(0);
	}

	public SimpleRegression(int degrees) {
		this.degrees = degrees;
	}

	public void addData(double x, double y) {
		if (n == 0) {
			xbar = x;
			ybar = y;
		} else {
			double dx = x - xbar;
			double dy = y - ybar;
			sumXX += dx * dx * (double) n / (n + 1d);
			sumYY += dy * dy * (double) n / (n + 1d);
			sumXY += dx * dy * (double) n / (n + 1d);
			xbar += dx / (n + 1d);
			ybar += dy / (n + 1d);
		}
		sumX += x;
		sumY += y;
		n++;
	}

	/** adds each {x, y} pair of data */
	public void addData(double[][] data) {
		for (double[] point : data) {
			addData(point[0], point[1]);
		}
	}

	public long getN() {
		return n;
	}

	public double getSumX() {
		return sumX;
	}

	public double getSumY() {
		return sumY;
	}

	public double getSumYY() {
		return sumYY;
	}

	public double getXBar() {
		return xbar;
	}

	public double getYBar() {
		return ybar;
	}

	/** NaN with fewer than two points or all x equal */
	public double getSlope() {
		if (n < 2 || Math.abs(sumXX) < 10 * Double.MIN_VALUE) {
			return Double.NaN;
		}
		return sumXY / sumXX;
	}

	/** standard deviation of y divided by its mean */
	public double getCoefficientOfVariation() {
		if (n < 2) {
			return Double.NaN;
		}
		return Math.sqrt(sumYY / (n - 1)) / ybar;
	}

	/**
	 * Interval of y around its mean for the given probability, see {@link ConfidenceInterval}.
	 */
	public ConfidenceInterval getConfidenceInterval(double probability) {
		return new ConfidenceInterval(this, getDistribution(), probability);
	}

	private TDistribution getDistribution() {
		int df = degrees > 0 ? degrees : (int) Math.max(n - 1, 1);
		return new TDistributionImpl(df);
	}
}
