/*
 * Merges batches of partial edge records into one collection provider and leaves result
 * descriptions unchanged.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.MergeStrategy;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;

import java.util.Collection;

public class PureModelAnalyzerRecordMergeStrategy
		implements MergeStrategy<PureModelAnalyzerCollectionProvider, PureModelAnalyzerRecord, AnalyzerResultDescriptionInterface> {

	private final int capacity;

	public PureModelAnalyzerRecordMergeStrategy(int capacity) {
		this.capacity = capacity;
	}

	@Override
	public PureModelAnalyzerCollectionProvider merge(PureModelAnalyzerCollectionProvider currentResult,
			Collection<PureModelAnalyzerRecord> partialResultRecords) {
		// The first merge has no result yet, so a provider with the configured capacity is
		// created. Later calls reuse and return the same instance, so every batch accumulates in
		// it.
		if (currentResult == null) {
			currentResult = new PureModelAnalyzerCollectionProvider(capacity);
		}
		currentResult.addOrUpdateEdge(partialResultRecords);
		return currentResult;
	}

	/**
	 * Keeps the current description and discards the new one.
	 */
	@Override
	public AnalyzerResultDescriptionInterface merge(AnalyzerResultDescriptionInterface currentResultDescription,
			AnalyzerResultDescriptionInterface newDescription) {
		return currentResultDescription;
	}
}
