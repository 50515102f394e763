package com.dynatrace.diagnostics.core.timeseries;

public interface LimitedTimeSeriesRecordProvider extends TimeSeriesRecordProvider {

	/**
	 * Returns true if results queried with any method of the {@link TimeSeriesRecordProvider}
	 * interface are limited by a max limit.
	 */
	boolean isLimitReached();
}
