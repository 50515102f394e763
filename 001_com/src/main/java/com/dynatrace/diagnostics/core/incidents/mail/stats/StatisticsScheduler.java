/*
 * A scheduler type whose updateInterval accepts an interval and performs no action.
 */
package com.dynatrace.diagnostics.core.incidents.mail.stats;

public class StatisticsScheduler {

	public StatisticsScheduler() {
		super();
	}

	public void updateInterval(final int interval) {
	}

}
