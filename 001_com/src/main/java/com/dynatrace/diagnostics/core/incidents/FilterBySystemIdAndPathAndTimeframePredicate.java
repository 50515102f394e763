/*
 * Adds path conditions to the system-id and timeframe filter. A record must also have at least one
 * execution path and, when a path set is given, must match at least one of those paths.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;

import java.util.Collection;
import java.util.List;

public class FilterBySystemIdAndPathAndTimeframePredicate extends FilterBySystemIdAndTimeframePredicate {

	private Collection<ExtendedPathIdentifier> paths;

	/**
	 * @param includeSelfMonitoring if true systemIds that are empty or dynaTrace Self-Monitoring will match as well
	 */
	public FilterBySystemIdAndPathAndTimeframePredicate(List<String> systemIds,
			Collection<ExtendedPathIdentifier> paths, long startTime, long endTime, boolean includeSelfMonitoring) {
		super(systemIds, startTime, endTime, includeSelfMonitoring);
		this.paths = paths;
	}


	@Override
	public boolean eval(IncidentRecord record) {
		if(!super.eval(record)) {
			return false;
		}
		
		// Records without execution paths are rejected even when no path set is given.
		if(record.getExecPathsSize() == 0) {
			return false;
		}
		
		// A null or empty path set accepts any record that passed the checks above.
		if(paths != null && !paths.isEmpty()) {
			Collection<ExtendedPathIdentifier> identifiers = record.getExtendedPathIdentifiers();
			for(ExtendedPathIdentifier id : identifiers) {
				if(paths.contains(id)) {
					return true;
				}
			}
			return false;
		}
		
		return true;
	}

}
