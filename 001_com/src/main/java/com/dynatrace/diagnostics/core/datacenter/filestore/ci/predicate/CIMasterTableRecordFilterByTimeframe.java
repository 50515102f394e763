/*
 * Accepts test detail records by the timestamp of their last execution, using an inclusive start
 * and end.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate;

import com.dynatrace.diagnostics.core.ci.record.TestDetailRecord;
import com.dynatrace.diagnostics.util.modern.Predicate;

/**
 * Same as {@link CIMasterTableRecordFilter}, but filters by timestamps.
 */
public class CIMasterTableRecordFilterByTimeframe implements Predicate<TestDetailRecord> {

	private final long startTime;
	private final long endTime;

	public CIMasterTableRecordFilterByTimeframe(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	public boolean eval(TestDetailRecord record) {
		// Only the last execution counts, so an earlier execution inside the range does not
		// qualify the record.
		long timestamp = record.getLastExecutionTimestamp();
		return timestamp >= startTime && timestamp <= endTime;
	}
}
