package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.common.QueueState;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.List;
import java.util.Map;

/**
 * Interface to be implemented for Queue data structure used by the TimeSeriesCenter to store Statistical Records.
 */
interface TimeSeriesRecordQueueInterface
{	
	/**
	 * Returns a QueueState telling the caller whether the records were queued or the queue is
	 * full.
	 */
	public QueueState onFlush(long timestamp, Map<UniqueMeasureIdentifier, StatisticalRecord> records);
	
	/**
	 * With block set to true, the call may wait for a flush or for unblock before returning.
	 */
	public List<AssignedStatisticalRecord> getAll(boolean block);
	
	public List<AssignedStatisticalRecord> getFiltered(boolean block, Predicate<UniqueMeasureIdentifier> filter);
	
	public void unblock();
}
