/*
 * Base for query results that keeps the timeframe a result was calculated for and its creation
 * timestamp, returns both through the QueryResult getters, and lets callers replace either one
 * later through the public setters.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;

public abstract class AbstractQueryResult implements QueryResult {

	/**
	 * The time frame for which this result was calculated
	 */
	private Timeframe timeframe;
	/**
	 * When this query result was created.
	 */
	private long creationTimestamp;
	
	
	protected AbstractQueryResult(Timeframe timeframe, long creationTimestamp) {
		this.timeframe = timeframe;
		this.creationTimestamp = creationTimestamp;
	}
	
	@Override
	public Timeframe getTimeframe() {
		return timeframe;
	}
	
	public void setTimeframe(Timeframe timeframe) {
		this.timeframe = timeframe;
	}

	@Override
	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

}
