/*
 * Merges batches of top-X records into one collection provider, creating the provider on the first
 * merge; descriptions are not combined.
 */
package com.dynatrace.diagnostics.core.analytics.topx;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.google.common.base.Preconditions;

import java.util.Collection;

public class TopXResponseTimeRecordMergeStrategy implements MergeStrategy<TopXCollectionProvider<TopXRecord>, TopXRecord, AnalyzerResultDescriptionInterface> {

	private final TopXCollectorFactory<TopXRecord> collectorFactory;

	public TopXResponseTimeRecordMergeStrategy(TopXCollectorFactory<TopXRecord> collectorFactory) {
		this.collectorFactory = Preconditions.checkNotNull(collectorFactory);
	}

	@Override
	public TopXCollectionProvider<TopXRecord> merge(TopXCollectionProvider<TopXRecord> oldCollection, Collection<TopXRecord> newCollection) {
		// The old provider is modified in place and returned; a null one is replaced by a new
		// provider from the shared factory, so merged results keep the same record limit.
		TopXCollectionProvider<TopXRecord> result = oldCollection;
		if (result == null) {
			result = new TopXCollectionProvider<TopXRecord>(collectorFactory);
		}
		result.merge(newCollection);
		return result;
	}

	@Override
	public AnalyzerResultDescriptionInterface merge(AnalyzerResultDescriptionInterface oldDescription, AnalyzerResultDescriptionInterface newDescription) {
		// Keeps the first description and ignores the new one.
		return oldDescription;
	}
}
