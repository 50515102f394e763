/*
 * Holds one time distribution for network data, set once in the constructor.
 */
package com.dynatrace.diagnostics.browser.server.statistics;

public class NetworkStatistics {
	
	public final StatisticalData timeDistribution;

	public NetworkStatistics(StatisticalData timeDistribution) {
		this.timeDistribution = timeDistribution;
	}

}
