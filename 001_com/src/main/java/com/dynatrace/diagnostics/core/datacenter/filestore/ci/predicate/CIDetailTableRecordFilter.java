package com.dynatrace.diagnostics.core.datacenter.filestore.ci.predicate;

import com.dynatrace.diagnostics.core.ci.record.TestMeasureRecord;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Set;

/**
 * Filters test measures by the last execution id of their test detail record.
 */
public class CIDetailTableRecordFilter implements Predicate<TestMeasureRecord> {

	private final Set<Integer> executionIds;

	public CIDetailTableRecordFilter(Set<Integer> executionIds) {
		this.executionIds = executionIds;
	}

	/**
	 * Every record must carry a test detail record, otherwise this throws. An empty set matches
	 * nothing.
	 */
	@Override
	public boolean eval(TestMeasureRecord record) {
		return executionIds.contains(record.getTestDetailRecord().getLastExecutionId());
	}
}
