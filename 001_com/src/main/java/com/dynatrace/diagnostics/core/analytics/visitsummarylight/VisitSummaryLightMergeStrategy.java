/*
 * Combines VisitSummaryLightRecords into a provider keyed by record key. When merging into an
 * existing provider, counters are summed for keys already present, and keys whose total count ends
 * at zero are removed. Result descriptions are not combined; the newer one is kept.
 */
package com.dynatrace.diagnostics.core.analytics.visitsummarylight;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.HashMapCollectionProvider;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;

import java.util.Collection;

/**
 * Merges a given dataprovider and a list of VisitSummaryLightRecords.
 */
public class VisitSummaryLightMergeStrategy
		implements
		MergeStrategy<HashMapCollectionProvider<VisitSummaryLightRecordKey, VisitSummaryLightRecord>, VisitSummaryLightRecord, AnalyzerResultDescriptionInterface> {

	@Override
	public HashMapCollectionProvider<VisitSummaryLightRecordKey, VisitSummaryLightRecord> merge(
			HashMapCollectionProvider<VisitSummaryLightRecordKey, VisitSummaryLightRecord> provider,
			Collection<VisitSummaryLightRecord> recordsToMerge) {
		// With no provider yet, the records are stored as given, with no summing and no zero-count
		// check.
		if (provider == null) {
			provider = new HashMapCollectionProvider<VisitSummaryLightRecordKey, VisitSummaryLightRecord>();
			for (VisitSummaryLightRecord row : recordsToMerge) {
				provider.put(row.getKey(), row);
			}

		} else {
			for (VisitSummaryLightRecord row : recordsToMerge) {
				VisitSummaryLightRecord existingRecord = provider.get(row.getKey());
				if (existingRecord == null) {
					// The incoming record object itself is stored, so later merges for this key
					// change that object.
					existingRecord = row;
					provider.put(row.getKey(), existingRecord);
				} else {
					existingRecord.incBy(row.getCount(), row.getBouncedCount(), row.getConvertedCount(), row.getCrashedCount());
				}

				// Example: an existing count of 2 plus an incoming count of -2 gives 0, so the key
				// is removed. A new record that already has count 0 is removed at once.
				if (existingRecord.getCount() == 0) {
					provider.remove(row.getKey());
				}
			}
		}

		return provider;
	}
	
	@Override
	public AnalyzerResultDescriptionInterface merge(AnalyzerResultDescriptionInterface result,
			AnalyzerResultDescriptionInterface existingResult) {

		// Keeps the newer description and ignores the existing one.
		return result;
	}
}
