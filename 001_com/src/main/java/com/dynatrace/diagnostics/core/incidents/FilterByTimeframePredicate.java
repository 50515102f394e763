/*
 * Accepts records that are present between the configured start and end times, as decided by the
 * record's isPresent check.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.util.modern.Predicate;

public class FilterByTimeframePredicate implements Predicate<IncidentRecord> {
	
	private long startTime;
	private long endTime;
	
	public FilterByTimeframePredicate(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	@Override
	public boolean eval(IncidentRecord record) {
		return record.isPresent(startTime, endTime);
	}
}
