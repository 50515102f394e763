/*
 * Declares the time series contract: values are aggregated, flush closes one interval at a time,
 * and queries read records back by time range, one by one, merged into one record, or grouped.
 */
package com.dynatrace.diagnostics.core.timeseries.inmem;

import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.UMIStatisticalRecord;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.List;

public interface TimeSeries extends LightweightTimeSeries {
	
	/**
	 * Interface fields are implicitly static and final. LinkedTimeSeries uses this value as its
	 * slot width in milliseconds, and both factories return it.
	 */
	long flushInterval = 10000;
	
	public long getFlushInterval();
	public long getStartTime();
	public void aggregate(float value, long timeStamp);
	public void aggregate(float min, float max, int count, float sum, long timeStamp);
	public boolean flush(long timestamp);
    public List<TimeAwareSeriesSample> getSamples(long fromId, long toId);

	public StatisticalRecord getFirst();
	public boolean hasValues();

	public Collection<UMIStatisticalRecord> getAggregated(long startDate, long endDate, UniqueMeasureIdentifierInterface identifier);
	public StatisticalRecord getSingleAggregated(long startDate, long endDate);

    int getNrOfSamples();

	public boolean isExpired(long now, long timeoutMinutes);

}
