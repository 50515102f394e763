/*
 * Chooses one of three decision strategies by the API's detail type; each strategy resets the
 * record before applying its rules, so a recalculation starts from the reset state.
 */
package com.dynatrace.diagnostics.core.analytics.autosensor;

public class BasicAlgorithm extends AbstractAlgorithm{
	
	/**
	 * Boundary level: only API boundary methods are included by default, then relative API
	 * efficiency may exclude them.
	 */
	private final DecisionStrategy apiStrategy = new BasicStrategy() {

		@Override
		public void decideIncludeExclude(MethodStatRecord record) {

			resetRecord(record);

			// include all API boundaries by default
			record.setDefaultInclude(record.isAPIBoundary());

			// alert on inefficient APIs
			excludeByRelativeAPIEfficiency(record, BasicAlgorithm.this.thresholds);
		}
	};

	/**
	 * Detail level: exclusion by average execution time and by PurePath relevance runs first, so
	 * the final efficiency check can still include the method.
	 */
	private final DecisionStrategy detailStrategy = new BasicStrategy() {

		@Override
		public void decideIncludeExclude(MethodStatRecord record) {

			resetRecord(record);

			excludeByAvgExecutionTime(record, BasicAlgorithm.this.thresholds);

			excludeByAvgPurePathRelevance(record, BasicAlgorithm.this.thresholds);

			includeByRelativeAPIEfficiency(record, BasicAlgorithm.this.thresholds);
		}
	};

	/**
	 * High detail works like detail but without the relevance exclusion.
	 */
	private final DecisionStrategy highDetailStrategy = new BasicStrategy() {

		@Override
		public void decideIncludeExclude(MethodStatRecord record) {
			resetRecord(record);

			excludeByAvgExecutionTime(record, BasicAlgorithm.this.thresholds);

			includeByRelativeAPIEfficiency(record, BasicAlgorithm.this.thresholds);
		}
	};


	@Override
	public DecisionStrategy getDecisionStrategy(APIStatRecord.DetailType type) {
		switch (type) {
		case boundary:
			return apiStrategy;
		case detail:
			return detailStrategy;
		case highDetail:
			return highDetailStrategy;
		default:
			break;
		}
		// Any other detail type falls back to the shared default strategy.
		return DecisionStrategy.DEFAULT_STRATEGY;
	}


}
