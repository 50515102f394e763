package com.dynatrace.diagnostics.core.timeseries;

import java.util.List;

/**
 * Interface to be implemented for interpolation strategy algorithm to use for TimeSeries<br/>
 * This strategy is used to automatically shrink the timeseries to use only max maxNrOfRecords.<br/>
 * In this case, to keep fixed size memory.
 */
public interface TimeSeriesRecordInterpolationStrategy {

	/**
	 * @param records - list of StatisticalRecord sorted by time
	 * @param maxNrOfRecords - maximum size of the resulting list after interpolation
	 * @return interpolated list of records
	 */
	public List<StatisticalRecord> interpolate(List<StatisticalRecord> records, int maxNrOfRecords);
	
}
