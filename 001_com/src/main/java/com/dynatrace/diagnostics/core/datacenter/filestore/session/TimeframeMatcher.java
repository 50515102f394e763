/*
 * Filters AssignedStatisticalRecord values by the timestamp of their contained statistical record,
 * against two fixed bounds.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.serapi.MatchEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.core.timeseries.AssignedStatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;

/**
 * Matches records whose statistical record timestamp lies within the given timeframe (inclusive)
 */
class TimeframeMatcher implements MatchEntryInterface<AssignedStatisticalRecord> {

	private final long startTime;
	private final long endTime;

	TimeframeMatcher(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Both bounds are inclusive: with 100 and 200, timestamps 100 and 200 match and 201 does not.
	 * A null record or statistical record never matches, and a start above the end matches
	 * nothing.
	 */
	@Override
	public boolean match(AssignedStatisticalRecord record) throws SerializationException {
		boolean isInRange = false;
		if (record != null) {
			StatisticalRecord statisticalRecord = record.getStatisticalRecord();
			if (statisticalRecord != null &&
					statisticalRecord.getTimestamp() >= startTime &&
					statisticalRecord.getTimestamp() <= endTime) {
				isInRange = true;
			}
		}
		return isInRange;
	}

}
