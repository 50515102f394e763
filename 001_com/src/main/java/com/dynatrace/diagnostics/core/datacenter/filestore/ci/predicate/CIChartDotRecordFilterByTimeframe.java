/*
 * Accepts test measure records whose timestamp falls inside a fixed time range.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate;

import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.util.modern.Predicate;

/**
 * Same as {@link CIChartDotRecordFilter}, but filters by timestamps.
 */
public class CIChartDotRecordFilterByTimeframe implements Predicate<TestMeasureRecord> {

	private final long startTime;
	private final long endTime;

	public CIChartDotRecordFilterByTimeframe(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	public boolean eval(TestMeasureRecord record) {
		long timestamp = record.getTimestamp();
		// Both bounds are inclusive. For example, with a range of 100 to 200, timestamps 100 and
		// 200 both pass.
		return timestamp >= startTime && timestamp <= endTime;
	}
}
