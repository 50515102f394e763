/*
 * Builds an edge record from two detected tiers, taking every measurement from the target tier.
 */
package com.dynatrace.diagnostics.core.analytics.puremodel;

import com.dynatrace.diagnostics.core.analytics.puremodel.tierdetection.Tier;
import com.dynatrace.diagnostics.global.counter.StatCounter;

public final class PureModelAnalyzerRecordHelper {

	public static PureModelAnalyzerRecord createRecordFromTiers(Tier sourceTier, Tier targetTier) {
		StatCounter responseTimeStatCounter = createStatCounter(targetTier.getResponseTime(), targetTier.getExecCount());
		StatCounter executionTimeStatCounter = createStatCounter(targetTier.getExecTime(), targetTier.getExecCount());

		// The error count is 1 if the target tier reports an error, else 0, and both transaction
		// counts start at 0.
		int errorCount = targetTier.hasError() ? 1 : 0;

		return new PureModelAnalyzerRecord(new TierEdge(sourceTier.getKey(), targetTier.getKey()),
				responseTimeStatCounter, executionTimeStatCounter, errorCount, 0, 0);
	}

	/**
	 * Puts the mean sum / count in four counter slots, the sum in one and the count in the last;
	 * sum 300 and count 3 give a mean of 100.0. With count 0 the double division gives NaN or
	 * infinity, not an exception.
	 */
	private static StatCounter createStatCounter(double sum, int count) {
		StatCounter result = new StatCounter();
		result.update(sum / count, sum / count, sum, sum / count, sum / count, count);
		return result;
	}
}
