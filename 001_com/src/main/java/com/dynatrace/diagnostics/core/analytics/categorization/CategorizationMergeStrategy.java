/*
 * Combines CategorizationRecord collections from several analyzer runs into one map keyed by tag
 * position, summing counts for positions that occur more than once.
 */
package com.dynatrace.diagnostics.core.analytics.categorization;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.HashMapCollectionProvider;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;

import java.util.Collection;

public class CategorizationMergeStrategy implements MergeStrategy<HashMapCollectionProvider<PathTagPosition, CategorizationRecord>, CategorizationRecord, AnalyzerResultDescriptionInterface> {

	@Override
	public HashMapCollectionProvider<PathTagPosition, CategorizationRecord> merge(HashMapCollectionProvider<PathTagPosition, CategorizationRecord> collectionProvider,
																				  Collection<CategorizationRecord> list) {
		// On the first merge the incoming records are stored as they are; if the list holds two
		// records with the same key, put keeps only the later one.
		if (collectionProvider == null) {
			collectionProvider = new HashMapCollectionProvider<>();
			for (CategorizationRecord currentEntry : list) {
				collectionProvider.put(currentEntry.getKey(), currentEntry);
			}
		} else {
			for (CategorizationRecord currentEntry : list) {
				CategorizationRecord record = collectionProvider.get(currentEntry.getKey());
				// An unseen key stores the incoming record object itself, so later merges add into
				// it. An existing record absorbs the incoming count; for example, a stored count
				// of 3 merged with 2 becomes 5.
				if (record == null) {
					collectionProvider.put(currentEntry.getKey(), currentEntry);
				} else {
					record.incrementBy(currentEntry.getCategoryCount());
				}
			}
		}

		return collectionProvider;
	}

	@Override
	public AnalyzerResultDescriptionInterface merge(AnalyzerResultDescriptionInterface d1, AnalyzerResultDescriptionInterface d2) {
		// Descriptions are not combined; the first one is kept and the second is dropped.
		return d1;
	}

}
