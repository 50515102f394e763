package com.dynatrace.diagnostics.core.incidents;

import java.util.Comparator;

/**
 * Orders incidents by their start time, the earliest first.
 */
public class IncidentTimeStampComparator implements Comparator<IncidentRecord> {

	@Override
	public int compare(IncidentRecord first, IncidentRecord second) {
		return Long.compare(first.getStartTime(), second.getStartTime());
	}
}
