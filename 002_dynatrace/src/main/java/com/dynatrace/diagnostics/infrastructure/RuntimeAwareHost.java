/*
 * A host that can also report its health over a given timeframe and its operating system.
 */
package com.dynatrace.diagnostics.infrastructure;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

public interface RuntimeAwareHost extends Host {

	/**
	 * @param timeframe
	 * @return healthInfo
	 */
	HealthInfo getHealth(LocationIndependentTimeframe timeframe);

	/**
	 * @return operatingSystem
	 */
	OperatingSystem getOperatingSystem ();
}
