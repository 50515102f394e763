package com.dynatrace.diagnostics.core.percentiles;

/**
 * getP takes a percent from 0 to 100, while getQuantile takes a fraction from 0 to 1. So 50 and
 * 0.5 both give the median.
 */
public interface PercentilesInterface {

	/**
	 * Returns the percentile element.
	 *
	 * @param percentile Percentile value in % (50 for median)
	 */
	public double getP(double percentile);

	/**
	 * Returns the value specified by q
	 *
	 * @param q probability from 0 to 1
	 */
	public double getQuantile(double q);

	public int getObservCount();

	public void add(double observation);
}
