/*
 * Combines per-page results from successive batches into one map keyed by PageRecordKey. The first
 * batch seeds a fresh map. Later batches either add their counters to the matching record or
 * insert the incoming record object itself. Records whose count ends at zero are dropped, and the
 * result description always keeps the earlier value.
 */
package com.dynatrace.diagnostics.core.analytics.pages;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.HashMapCollectionProvider;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.sdk.uem.Zone;

import java.util.Collection;

public class PageMergeStrategy
		implements MergeStrategy<HashMapCollectionProvider<PageRecordKey, PageRecord>, PageRecord, AnalyzerResultDescriptionInterface> {

	@Override
	public AnalyzerResultDescriptionInterface merge(AnalyzerResultDescriptionInterface previousResult, AnalyzerResultDescriptionInterface newResult) {
		// keep the previous description
		return previousResult;
	}

	@Override
	public HashMapCollectionProvider<PageRecordKey, PageRecord> merge(HashMapCollectionProvider<PageRecordKey, PageRecord> lastResult,
			Collection<PageRecord> newResults) {

		// initialize common result if needed - is the first raw result!
		if (null == lastResult) {
			// Incoming records are stored as they are, not copied, so later merges change these
			// same objects.
			lastResult = new HashMapCollectionProvider<PageRecordKey, PageRecord>();
			for (PageRecord newResult : newResults) {
				// save reference into common result
				lastResult.put(newResult.getKey(), newResult);
			}
		} else {
			// merge results into common result
			for (PageRecord newResult : newResults) {
				PageRecord pageRecord = lastResult.get(newResult.getKey());
				// An existing record absorbs the new totals through incBy; for example, counts 5
				// and 3 give 8, and response times add up the same way.
				if (null == pageRecord) {
					// initialize record reference in common result
					pageRecord = newResult;
					lastResult.put(newResult.getKey(), pageRecord);
				} else {
					// increase counters
					pageRecord.incBy(newResult.getCount(),
							new int[] {newResult.getZoneCount(Zone.SATISFIED), newResult.getZoneCount(Zone.TOLERATING),
									newResult.getZoneCount(Zone.FRUSTRATED), newResult.getZoneCount(Zone.UNKNOWN)},
							newResult.getBouncedCount(), newResult.getConvertedCount(), newResult.getFailedCount(), newResult.getResponseTime());
				}
				// remove item if count == 0
				if (0 == pageRecord.getCount()) {
					// This check runs after both branches, so a newly inserted record with count
					// zero is removed again.
					lastResult.remove(newResult.getKey());
				}
			}
		}
		// update reference
		return lastResult;
	}
}
