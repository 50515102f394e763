/*
 * Keeps one record per tier edge in a map that subclasses share and fill through their own
 * collectEdge. The record count and the record listing both read that map directly.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractPureModelAnalyzerRecordCollector
		implements PureModelAnalyzerRecordCollector {

	protected final Map<TierEdge, PureModelAnalyzerRecord> edges = new HashMap<>();

	
	@Override
	public void collectEdges(Collection<PureModelAnalyzerRecord> records) {
		Preconditions.checkNotNull(records);
		
		for (PureModelAnalyzerRecord rec : records) {
			collectEdge(rec);
		}
	}
	
	@Override
	public abstract void collectEdge(PureModelAnalyzerRecord rec);

	
	@Override
	public int getNumberOfRecords() {
		return edges.size();
	}

	@Override
	public Collection<PureModelAnalyzerRecord> getRecords() {
		// Returns the HashMap's live values view, so records collected afterwards show up in a
		// collection that was returned earlier.
		return edges.values();
	}
}
