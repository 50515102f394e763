/*
 * Session-and-timeframe variants of host and process health queries, added on top of the basic
 * health provider contract.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.status.Health;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Each method returns a Health for one host, or for one process on a host where a process name is
 * taken, within the given timeframe.
 */
public interface HealthStatusProviderInterface extends BasicHealthStatusProviderInterface {
	public Health getCpuHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe);
	public Health getDiskHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe);
	public Health getMemoryHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe);
	public Health getNetworkHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe);
	public Health getGcHealth(SessionReference sessionReference, String process, String host, LocationIndependentTimeframe timeframe);
	public Health getProcessThresholdHealth(SessionReference sessionReference, String host, LocationIndependentTimeframe timeframe);
}
