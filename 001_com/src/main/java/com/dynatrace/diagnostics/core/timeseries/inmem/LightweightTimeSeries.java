package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;

import java.util.List;

/**
 * Lightweight time series giving access to stored samples and the latest value.
 * 
 */
public interface LightweightTimeSeries {

	/**
	 * -1 marks an unbounded number of samples.
	 */
	public static final int NO_SAMPLE_SIZE_LIMIT = -1;

	public abstract List<StatisticalRecord> get(long decodedFrom,
			long decodedTo);

	public abstract long getResolution();

	/**
	 * @return maximum number of samples
	 */
	public abstract int getMaxSampleNo();

	/**
	 * The implementations here return null when they hold no sample.
	 */
	public abstract StatisticalRecord getLatestNotNullValue();

	/**
	 * Returns the latest value if its timestamp is within the interval that is
	 * defined through startTime
	 * 
	 * @param startTime
	 * @return latest value or null if the latest value does not fall inside the
	 *         interval
	 */
	public abstract StatisticalRecord getLatestIntervalValue(long startTime);

}
