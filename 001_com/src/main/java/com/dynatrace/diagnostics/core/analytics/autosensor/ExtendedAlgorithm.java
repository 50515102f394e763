/*
 * Chooses, for each detail level, the chain of BasicStrategy rules that decides whether a method
 * is included, and computes a ranking value per method. The boundary level keeps only API
 * boundaries whose API time ratio and average API relevance pass. The detail levels exclude on the
 * PurePath ratio and then let boundary methods with a low API time ratio back in. All strategies
 * read the same thresholds object through the enclosing instance, so a changed threshold applies
 * to the next decision.
 */
package com.dynatrace.diagnostics.core.analytics.autosensor;

/**
 * This algorithm contains the various decision strategies which are used to
 * include and exclude methods on the various detail levels.
 */

public class ExtendedAlgorithm extends AbstractAlgorithm {

	private final DecisionStrategy apiStrategy = new BasicStrategy() {

		@Override
		public void decideIncludeExclude(MethodStatRecord record) {
			resetRecord(record);
			// The boundary check runs first, but each API rule also skips non-boundaries on its
			// own. Because of this, noAPIBoundary is the only reason flag such a method receives.
			excludeByAPIBoundary(record);
			excludeByRelativeAPIEfficiency(record, thresholds);
			excludeByAvgAPIRelevance(record, thresholds);
		}
	};

	private final DecisionStrategy detailStrategy = new BasicStrategy() {

		@Override
		public void decideIncludeExclude(MethodStatRecord record) {
			resetRecord(record);
			excludeByRelativePurepathEfficiency(record, thresholds);
			excludeByAvgPurePathRelevance(record, thresholds);
			// Runs last so that it can undo either exclusion above, but only for API boundaries
			// whose API time ratio is at or below the threshold.
			includeByRelativeAPIEfficiency(record, thresholds);
		}
	};

	/**
	 * Omits the PurePath relevance rule, so methods with little share of PurePath time can still
	 * stay included at this level.
	 */
	private final DecisionStrategy highDetailStrategy = new BasicStrategy() {

		@Override
		public void decideIncludeExclude(MethodStatRecord record) {
			resetRecord(record);
			excludeByRelativePurepathEfficiency(record, thresholds);
			includeByRelativeAPIEfficiency(record, thresholds);
		}
	};

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.autosensor.AbstractAlgorithm#getDecisionStrategy(com.dynatrace.diagnostics.core.analytics.autosensor.APIStatRecord.DetailType)
	 */
	@Override
	public DecisionStrategy getDecisionStrategy(APIStatRecord.DetailType detailType) {
		switch (detailType) {
		case boundary:
			return apiStrategy;
		case detail:
			return detailStrategy;
		case highDetail:
			return highDetailStrategy;
		// Detail types not listed get the no-op strategy, which leaves the record's flags as they
		// are.
		default:
			return DecisionStrategy.DEFAULT_STRATEGY;
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.autosensor.AbstractAlgorithm#calculateRanking(com.dynatrace.diagnostics.core.analytics.autosensor.MethodStatRecord)
	 */
	@Override
	public void calculateRanking(MethodStatRecord evaluatedMethod) {
		// Invocation share divided by the product of average relevance and average execution time.
		// For example, 10 / (2 × 5) gives 1.0. In double arithmetic a zero product yields Infinity
		// or NaN instead of an exception.
		evaluatedMethod.ranking = evaluatedMethod.getPercentTotalInvocations() /
				(evaluatedMethod.getAvgPurePathRelevance() * evaluatedMethod.getCounterExeTime().getAvg());
	}
}
