package com.dynatrace.diagnostics.core.timeseries;

/**
 * Helper interface used internally on the TimeSeriesCenter for flush operations.
 */
public interface OfflineTimeSeriesCenterInterface {

	/**
	 * Flushes the measurements that waited in memory until nowTimestamp.
	 * 
	 * @param nowTimestamp anytime timestamp, internally rounded UP to the next 10 sec boundary
	 * 
	 * @param forceFlush flush even if that boundary has already been flushed
	 */
	void offlineFlush(final long nowTimestamp, final boolean forceFlush);
	
}
