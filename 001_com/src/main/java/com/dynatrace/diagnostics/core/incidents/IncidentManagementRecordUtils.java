package com.dynatrace.diagnostics.core.incidents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Contains helper functions regarding incidents.
 * 
 */
public class IncidentManagementRecordUtils {

	/**
	 * Orders records newest first by incident start time. A null record, or one without an
	 * incident record, counts as start time -1, so it sorts after every non-negative start time.
	 */
	private static final Comparator<? super IncidentManagementRecord> recordStartTimeComparator = new Comparator<IncidentManagementRecord>() {

		@Override
		public int compare(IncidentManagementRecord o1, IncidentManagementRecord o2) {
			long startTime1 = startTimeOf(o1);
			long startTime2 = startTimeOf(o2);
			return Long.compare(startTime2, startTime1);
		}

		private long startTimeOf(final IncidentManagementRecord record) {
			if (record == null) {
				return -1;
			}

			IncidentRecord incidentRecord = record.getIncidentRecord();
			if (incidentRecord == null) {
				return -1;
			}

			return incidentRecord.getStartTime();
		}
	};
	
	/**
	 * Limits the number of {@link IncidentRecord}s in the collection to the
	 * given limit (it only accepts the most recent ones).
	 * 
	 * @param records
	 *            - a collection of {@link IncidentRecord}s, which will be
	 *            --filtered. The input collection will not be modified.
	 * @param limit
	 *            - the maximum number of {@link IncidentRecord}s in the result
	 *            collection. If this limit is not positive or not smaller than
	 *            the size of the input set, no changes will be done and the
	 *            same set will be returned.
	 * @return the filtered collection.
	 */
	public static Collection<IncidentManagementRecord> sortAndLimitRecords(Collection<IncidentManagementRecord> records,
			int limit) {
		// nothing to do
		if (limit <= 0 || limit >= records.size()) {
			// Returns the caller's own collection rather than a copy. The records argument must
			// not be null, because its size is read first.
			return records;
		}

		// filter the incidents
		List<IncidentManagementRecord> result = new ArrayList<IncidentManagementRecord>(); 
		List<IncidentManagementRecord> pendingIncidentRecords = new ArrayList<IncidentManagementRecord>(records.size());
		// Non-incident records are always kept and always come first in the result. The limit
		// applies only to incident records, so the result can hold more than limit entries.
		partitionRecords(records, result, pendingIncidentRecords);
		
		// sort them
		Collections.sort(pendingIncidentRecords, recordStartTimeComparator);
		
		// and take only maximum incidents
		if (pendingIncidentRecords.size() > limit) {
			// subList is a view on the sorted list; addAll below copies its elements into the
			// result.
			pendingIncidentRecords = pendingIncidentRecords.subList(0, limit);
		}
		
		// now, add them to the result
		result.addAll(pendingIncidentRecords);
		return result;
	}

	/**
	 * Filters the input collection into two parts, a part with incident
	 * records and a part with everything else.
	 * 
	 * @param records the records to partition
	 * @param nonIncidentRecords receives the records that are no incident records
	 * @param incidentRecords receives the incident records
	 */
	private static void partitionRecords(Collection<IncidentManagementRecord> records,
			List<IncidentManagementRecord> nonIncidentRecords, List<IncidentManagementRecord> incidentRecords) {
		for (IncidentManagementRecord record : records) {
			if (record.isIncidentRecord()) {
				incidentRecords.add(record);
			} else {
				nonIncidentRecords.add(record);
			}
		}
	}
}
