package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * Interface for {@link TimeSeriesImpl} samples.
 */
public interface TimeSeriesSample {
	/**
	 * Returns the minimum value for this statistic.
	 *
	 * @return  the minimum value
	 */
	float getMin();

	/**
	 * Returns the maximum value for this statistic.
	 *
	 * @return  the maximum value
	 */
	float getMax();

	/**
	 * Returns the sum value for this statistic.
	 *
	 * @return  the sum
	 */
	float getSum();

	/**
	 * Returns the number of values aggregated in this sample.
	 *
	 * @return  the number of aggregated values
	 */
	int getCount();

	/**
	 * Returns the average value for this statistic.
	 *
	 * @return  the average value
	 */
	float getAvg();
}
