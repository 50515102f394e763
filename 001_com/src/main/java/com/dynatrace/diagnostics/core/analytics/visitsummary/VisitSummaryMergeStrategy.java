/*
 * Folds visit summary records from another result into an accumulated map keyed by record key.
 * Description merging keeps the first argument. Record merging adds the counters of records with
 * equal keys and inserts records not seen before.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummary;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.HashMapCollectionProvider;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;

import java.util.Collection;

public class VisitSummaryMergeStrategy implements MergeStrategy<HashMapCollectionProvider<VisitSummaryRecordKey, VisitSummaryRecord>, VisitSummaryRecord, AnalyzerResultDescriptionInterface> {

	@Override
	public AnalyzerResultDescriptionInterface merge(AnalyzerResultDescriptionInterface adesc, AnalyzerResultDescriptionInterface mdesc) {
		// everything from the merged is the same
		return adesc;
	}

	@Override
	public HashMapCollectionProvider<VisitSummaryRecordKey, VisitSummaryRecord> merge(HashMapCollectionProvider<VisitSummaryRecordKey, VisitSummaryRecord> arecords, Collection<VisitSummaryRecord> mrecords) {
		// With no map yet, the incoming record objects themselves become its values; if two share
		// a key, the later one replaces the earlier.
		if (arecords == null) {
			arecords = new HashMapCollectionProvider<VisitSummaryRecordKey, VisitSummaryRecord>();
			for (VisitSummaryRecord r : mrecords)
				arecords.put(r.getKey(), r);
			return arecords;
		}

		VisitSummaryRecord arecord;
		for (VisitSummaryRecord mrecord : mrecords) {
			arecord = arecords.get(mrecord.getKey());
			if (arecord == null) {
				// The incoming object is stored as it is, so later merges add into it.
				arecord = mrecord;
				arecords.put(arecord.getKey(), arecord);
			} else {
				// Counters are added as signed ints, so a negative incoming count lowers the
				// total. For example, 3 plus -3 gives 0, and that record is removed just below.
				arecord.incBy(mrecord.getCount(), mrecord.getBouncedCount(), mrecord.getConvertedCount(), mrecord.getCrashedCount());
			}
			// drop records whose count went down to zero
			if (arecord.getCount() == 0)
				arecords.remove(mrecord.getKey());
		}

		return arecords;
	}
}
