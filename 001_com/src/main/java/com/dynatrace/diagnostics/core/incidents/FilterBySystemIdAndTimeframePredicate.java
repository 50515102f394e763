/*
 * Accepts a record that passes the system-id or self-monitoring checks and is present between the
 * start and end times. It implements both the local Predicate and Guava's Predicate, with apply
 * delegating to eval.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.List;

public class FilterBySystemIdAndTimeframePredicate implements Predicate<IncidentRecord>, com.google.common.base.Predicate<IncidentRecord> {

	private final List<String> systemIds;
	private final long startTime;
	private final long endTime;
	private final boolean includeSelfMonitoring;

	/**
	 * @param includeSelfMonitoring if true systemIds that are empty or dynaTrace Self-Monitoring will match as well
	 */
	public FilterBySystemIdAndTimeframePredicate(List<String> systemIds, long startTime, long endTime, boolean includeSelfMonitoring) {
		this.includeSelfMonitoring = includeSelfMonitoring;
		this.systemIds = systemIds;
		this.startTime = startTime;
		this.endTime = endTime;
	}
	
	@Override
	public boolean apply(IncidentRecord incidentRecord) {
		return eval(incidentRecord);
	}

	@Override
	public boolean eval(IncidentRecord record) {
		boolean result = false;
		
		// When none of the identity checks match, the timeframe is never evaluated and the result
		// is false.
		if(systemIds.contains(record.getSystemId()) || isSelfMonitoring(record) || isAvailableForSelfMonitoring(record) ) {
			result = record.isPresent(startTime, endTime);
		}
		
		return result;
	}

	private boolean isAvailableForSelfMonitoring(IncidentRecord record) {
		// AgentsAvailable incidents pass when the filter holds exactly one id that is either empty
		// or "dynaTrace Self-Monitoring", regardless of the includeSelfMonitoring flag.
		return record.getIncidentType() == IncidentType.AgentsAvailable && systemIds.size() == 1 && (systemIds.contains("") || systemIds.contains("dynaTrace Self-Monitoring")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-2$ 
	}

	private boolean isSelfMonitoring(IncidentRecord record) {
		// When the flag is set, a record whose own system id is empty or "dynaTrace
		// Self-Monitoring" matches any filter list.
		return includeSelfMonitoring && (record.getSystemId().equals("") || record.getSystemId().equals("dynaTrace Self-Monitoring")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
}
