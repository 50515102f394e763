/*
 * Holds two distributions for one group of activities, one over duration and one over internal
 * duration, both fixed at construction.
 */
package com.dynatrace.diagnostics.browser.server.statistics;

public class ActivitiesStatistics {

	public final StatisticalDistribution duration;
	public final StatisticalDistribution internalDuration;

	public ActivitiesStatistics(StatisticalDistribution duration, StatisticalDistribution internalDuration) {
		this.duration = duration;
		this.internalDuration = internalDuration;
	}

}
