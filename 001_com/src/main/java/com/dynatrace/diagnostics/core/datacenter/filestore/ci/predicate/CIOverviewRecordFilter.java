/*
 * Accepts test overview records whose execution timestamp lies in a range and whose version data
 * passes the test run parameters. The range comes from the parameters' timeframe, or falls back to
 * everything up to the moment of construction.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate;

import com.dynatrace.diagnostics.core.ci.CITestFilterParameters;
import com.dynatrace.diagnostics.core.ci.CITestRunFilterParameters;
import com.dynatrace.diagnostics.core.ci.record.TestOverviewRecord;
import com.dynatrace.diagnostics.core.ci.util.VersionedRecordUtil;
import com.dynatrace.diagnostics.util.modern.Predicate;

public class CIOverviewRecordFilter implements Predicate<TestOverviewRecord> {
	private final long startTime;
	private final long endTime;
	private final CITestRunFilterParameters testRunFilterParameters;

	public CIOverviewRecordFilter(CITestFilterParameters parameters) {
		// Without a timeframe, the end is fixed when the filter is built. A record executed after
		// construction is rejected even if it is evaluated later.
		if (parameters.getTimeframe() == null) {
			this.startTime = 0;
			this.endTime = System.currentTimeMillis();
		}
		else {
			this.startTime = parameters.getTimeframe().getStartTime();
			this.endTime = parameters.getTimeframe().getEndTime();
		}
		this.testRunFilterParameters = parameters.getTestRunFilterParameters();
	}

	@Override
	public boolean eval(TestOverviewRecord record) {
		long execTimestamp = record.getExecTimestamp();
		return execTimestamp >= startTime && execTimestamp <= endTime && VersionedRecordUtil.checkVersion(record, testRunFilterParameters);
	}
}
