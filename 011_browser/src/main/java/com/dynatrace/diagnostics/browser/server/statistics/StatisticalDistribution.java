/*
 * Holds summary numbers of a distribution, namely count, minimum, maximum, median, sum and
 * average, with lists of labels and values and an array of percentiles. Every field is final and
 * set once in the constructor from the arguments as given.
 */
package com.dynatrace.diagnostics.browser.server.statistics;

import java.util.List;

public class StatisticalDistribution {

	public final int cnt;
	public final double min;
	public final double max;
	public final double median;
	public final double sum;
	public final double avg;
	public final List<Double> labels;
	public final List<Double> values;
	public final double[] percentiles;

	/**
	 * The parameters list values before labels, unlike the field order, but each is still assigned
	 * to its own field, so callers must pass them in parameter order.
	 */
	public StatisticalDistribution(int cnt, double min, double max,
			double median, double sum, double avg, List<Double> values,
			List<Double> labels, double[] percentiles) {
		this.cnt = cnt;
		this.min = min;
		this.max = max;
		this.median = median;
		this.sum = sum;
		this.avg = avg;
		this.labels = labels; 
		this.values = values;
		this.percentiles = percentiles;
	}

}
