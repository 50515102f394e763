/*
 * Merges the edge records of one transaction by their tiers value. The first record for a key is
 * stored as is, and later ones are added into it. Each merged edge still counts as one
 * transaction.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

/**
 * Collects/aggregates all edges which belong to one transaction.
 */
public class TransactionalPureModelAnalyzerRecordCollector extends AbstractPureModelAnalyzerRecordCollector {

	public void reset() {
		edges.clear();
	}

	@Override
	public void collectEdge(PureModelAnalyzerRecord collectable) {
		PureModelAnalyzerRecord currentEdge = edges.get(collectable.getTiers());
		if (currentEdge == null) {
			edges.put(collectable.getTiers(), collectable);
		} else { // already exists with this record
			currentEdge.getResponseTime().add(collectable.getResponseTime());
			currentEdge.getExecTime().add(collectable.getExecTime());
			currentEdge.setErrorCount(currentEdge.getErrorCount() + collectable.getErrorCount());
			currentEdge.setTransactionCount(1);
			// The failed count is capped the same way: 1 + 1 gives min(2, 1) = 1.
			currentEdge.setFailedTransactionCount(
					Math.min(currentEdge.getFailedTransactionCount() + collectable.getFailedTransactionCount(), 1));
		}
	}

}
