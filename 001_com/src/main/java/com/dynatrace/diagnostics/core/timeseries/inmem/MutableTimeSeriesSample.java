package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * 
 * Extended time series sample which permits change the values of the instance
 * 
 *
 */
public interface MutableTimeSeriesSample extends TimeSeriesSample {

	/**
	 * Setters may throw UnsupportedOperationException, as the linked single-value sample does.
	 */
	void setMin(float min);
	void setMax(float max);
	void setSum(float sum);
	void setCount(int count);
}
