package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;

/**
 * 
 * Time aware time series value
 * 
 *
 */
public interface TimeAwareSeriesSample extends StatisticalRecord, TimeSeriesSample, Comparable<TimeAwareSeriesSample> {
	
}
