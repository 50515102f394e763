package com.dynatrace.diagnostics.core.analytics;

import java.util.Comparator;

/**
 * Compare {@link IncidentRecord}s by the <code>UUID</code> or the time stamp.
 */
public class IncidentRecordComparator implements Comparator<IncidentRecord> {

	/**
	 * Compare {@link IncidentRecord}s by the string form of the <code>UUID</code> when both records have one,
	 * otherwise by the time stamp. If these match, a raised incident is ordered before an ended one.
	 * 
	 * @return compare r1 and r2 (-1: r1 is earlier, 0: equal, 1: r1 later [r2 earlier])
	 */
	@Override
	public int compare(IncidentRecord r1, IncidentRecord r2) {
		// Both UUIDs are compared by their string form, not by UUID.compareTo. If either record
		// lacks a UUID, timestamps are compared instead.
		if (r1.getUuidString() != null && r2.getUuidString() != null) {
			if (r1.getUuidString().compareTo(r2.getUuidString()) < 0)
				return -1;
			else if (r1.getUuidString().compareTo(r2.getUuidString()) > 0)
				return 1;
		} else {
			if (r1.getTimestamp() < r2.getTimestamp())
				return -1;
			else if (r1.getTimestamp() > r2.getTimestamp())
				return 1;
		}
		// Tie-break: raised sorts before ended. Any other pair of actions gives 0, which a TreeSet
		// or TreeMap treats as the same element.
		if (r1.getIncidentAction() == IncidentAction.raised && r2.getIncidentAction() == IncidentAction.ended)
			return -1;
		else if (r1.getIncidentAction() == IncidentAction.ended && r2.getIncidentAction() == IncidentAction.raised)
			return 1;
		return 0;
	}
}
