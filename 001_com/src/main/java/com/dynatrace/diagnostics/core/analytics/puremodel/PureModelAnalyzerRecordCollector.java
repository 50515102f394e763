package com.dynatrace.diagnostics.core.analytics.puremodel;

import java.util.Collection;

/**
 * Sink for edge records. getNumberOfRecords reports how many edges are held, and getRecords
 * returns the collected records themselves.
 */
public interface PureModelAnalyzerRecordCollector {

	/**
	 * Collects the supplied Edge-Record combination (TierEdge, PureModelAnalyzerRecord)
	 * 
	 * @param edge
	 *     the TierEdge and PureModelAnalyzerRecord to collect.
	 * 
	 */
	void collectEdge(PureModelAnalyzerRecord edge);

	/**
	 * Collects the supplied Edge-Record combinations (TierEdge, PureModelAnalyzerRecord)
	 * 
	 * @param edge
	 *     the TierEdge and PureModelAnalyzerRecord combinations to collect.
	 * 
	 */
	void collectEdges(Collection<PureModelAnalyzerRecord> edge);

	/**
	 * @return number of collected Edges
	 */
	int getNumberOfRecords();

	Collection<PureModelAnalyzerRecord> getRecords();
}
