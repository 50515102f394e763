package com.dynatrace.diagnostics.server.shared.baseline;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;

import java.util.List;

/**
 * Per-application baseline figures. Each rate is exposed both as a mean and as its value sum and
 * observation count, so callers can merge records by adding sums and counts. An all-NaN record
 * with a null load marks an application that is configured but had no baseline data in the
 * timeframe.
 */
public interface ApplicationBaseline {
	/**
	 * The calculated average error rate.
	 * 
	 * @return Returns the average error rate (0.0) - (1.0) if calculation was 
	 *         possible. If no error rate baseline calculation took place 
	 *         Double.NaN is returned 
	 */
	double getErrorRate();
	
	/**
	 * The sum of all error rates.
	 * 
	 * @return Returns the sum of all error rates. If no error rate baseline
	 * 		   calculation took place Double.NaN is returned.
	 */
	double getErrorRateValue();
	
	/**
	 * The number of observations for the error rate.
	 * 
	 * @return Returns the number of observations for the error rate. If no error
	 * 		   rate baseline calculation took place Double.NaN is returned.
	 */
	double getErrorRateCount();

	/**
	 * The calulated mean response time.
	 * 
	 * @return Returns the mean response time. If no response time baseline
	 * 		   calculation took place Double.NaN is returned.
	 */
	double getResponseTime();

	/**
	 * The calculated sum of all response times.
	 * 
	 * @return Returns the calculated sum of all response times. If no response
	 * 		   time baseline calculation took place Double.Nan is returned.
	 */
	double getResponseTimeValue();

	
	/**
	 * The number of observed response times to calculate the baseline.
	 * 
	 * @return Returns the number of observed response times. If no response 
	 * 		   time baseline calculation took place Double.Nan is returned.
	 */
	double getResponseTimeCount();

	/**
	 * The calculated load baseline values.
	 * 
	 * @return Returns the calculated load baseline values. If no load baseline
	 * 		   calculation took place null is returned.
	 */
	List<BaselineChartingMeasurement> getLoad();
}
