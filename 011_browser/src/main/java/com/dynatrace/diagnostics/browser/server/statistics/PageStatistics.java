/*
 * Holds the time distribution of a page together with statistics for its network, parsing and
 * execution activities, each stored as given in a final field.
 */
package com.dynatrace.diagnostics.browser.server.statistics;

public class PageStatistics {

	public final StatisticalData timeDistribution;
	public final ActivitiesStatistics network;
	public final ActivitiesStatistics parsing;
	public final ActivitiesStatistics execution;

	public PageStatistics(StatisticalData timeDistribution, ActivitiesStatistics network,
			ActivitiesStatistics parsing, ActivitiesStatistics execution) {
		this.timeDistribution = timeDistribution;
		this.network = network;
		this.parsing = parsing;
		this.execution = execution;
	}

}
