/*
 * Removes an expired host series; only a true result gets it reported.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.timeseries.inmem.HostTimeSeries;

interface HostTimeSeriesRemover {
	boolean remove(HostTimeSeries timeSeries);
}
