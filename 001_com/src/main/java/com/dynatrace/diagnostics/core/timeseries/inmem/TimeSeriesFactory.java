package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * {@link LightweightTimeSeries} creation strategy.
 */
public interface TimeSeriesFactory {

	/**
	 * With the 10000 ms flush interval the implementations report, 360 slots cover one hour.
	 */
	int DEFAULT_BUFFER_SIZE = 360;

	/** Create a new, empty, single time series object. */
	TimeSeries createTimeSeries();

	/** Create a new, empty, single time series object. */
	TimeSeries createTimeSeries(long resolution, boolean reuseTimeSeriesObjects);
	
	/** 
	 * The maximum number of samples kept in a time series, including empty values flushed.
	 */
	int getTimeSeriesMaxNumberOfSamples();
	
	/**
	 * <p>The interval used to flush values in {@link TimeSeries#flush(long)}
	 *
	 * @return the flush interval in millis.
	 */
	long getFlushInterval();
}
