/*
 * Accepts test overview records by execution timestamp alone, leaving out the version checks done
 * by the full overview filter.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate;

import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.util.modern.Predicate;

/**
 * Same as {@link CIOverviewRecordFilter}, but filters by timestamps.
 */
public class CIOverviewRecordFilterByTimeframe implements Predicate<TestOverviewRecord> {
	private final long startTime;
	private final long endTime;

	public CIOverviewRecordFilterByTimeframe(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	public boolean eval(TestOverviewRecord record) {
		long execTimestamp = record.getExecTimestamp();
		// The range is inclusive at both ends. With start 0 and end 50, a record executed at 50
		// passes and one at 51 does not.
		return execTimestamp >= startTime && execTimestamp <= endTime;
	}
}
