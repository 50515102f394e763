package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.HostTimeSeries;

import java.util.Collection;

/**
 * Receive notifications that host time series are expired.
 */
interface HostTimeSeriesTimeoutListener {
	/**
	 * Notifies listener that specified time series have expired.
	 * @param expiredTimeSeries the expired time series.
	 * Never <code>null</code> and must contain at least one entry.
	 */
	void expired(Collection<HostTimeSeries> expiredTimeSeries);
}
