/*
 * Base for the ranking and include/exclude algorithms: subclasses supply one DecisionStrategy per
 * detail type, and decideIncludeExclude forwards to it, with the thresholds field available to
 * those strategies.
 */
package com.dynatrace.diagnostics.core.analytics.autosensor;

public abstract class AbstractAlgorithm implements Algorithm {

	protected Thresholds thresholds = new Thresholds();

	public abstract DecisionStrategy getDecisionStrategy(APIStatRecord.DetailType type);

	/**
	 * Ranking is invocation count divided by percent of total execution time, e.g. 50 calls at 25%
	 * gives 2.0.
	 */
	@Override
	public void calculateRanking(MethodStatRecord record) {
		// TODO: Ranking calculations at some other place?
		record.ranking = 1d * record.getCounterExeTime().getCount()
				/ record.getpercentTotalExec();

	}

	@Override
	public void decideIncludeExclude(MethodStatRecord record, APIStatRecord.DetailType type) {
		getDecisionStrategy(type).decideIncludeExclude(record);
	}

	@Override
	public void setThresholds(Thresholds thresholds) {
		this.thresholds = thresholds;
	}

}
