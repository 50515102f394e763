/*
 * Accepts test measure records that fall inside the parameters' timeframe and whose test detail
 * record passes the test run checks. The timeframe object is stored as given, so its bounds are
 * read at each evaluation.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate;

import com.dynatrace.diagnostics.core.ci.CITestFilterParameters;
import com.dynatrace.diagnostics.core.ci.CITestRunFilterParameters;
import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.core.ci.util.TestDetailRecordUtil;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.util.modern.Predicate;

public class CIMasterTableRecordFilter implements Predicate<TestMeasureRecord> {

	private final LocationIndependentTimeframe timeframe;
	private final CITestRunFilterParameters testRunFilterParameters;

	public CIMasterTableRecordFilter(CITestFilterParameters parameters) {
		this.timeframe = parameters.getTimeframe();
		this.testRunFilterParameters = parameters.getTestRunFilterParameters();
	}

	@Override
	public boolean eval(TestMeasureRecord record) {
		long timestamp = record.getTimestamp();
		// The timeframe test comes first and both ends are inclusive. Thanks to short-circuiting,
		// the test run check runs only for records inside the time range.
		return timeframe.getStartTime() <= timestamp && timeframe.getEndTime() >= timestamp &&
				TestDetailRecordUtil.checkTestRunData(record.getTestDetailRecord(), testRunFilterParameters);
	}
}
