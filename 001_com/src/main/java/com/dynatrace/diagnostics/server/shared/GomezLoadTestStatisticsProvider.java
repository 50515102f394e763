/*
 * Contract for computing load-test web server time statistics for a session within a timeframe,
 * returning one record per qualifying transaction.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;

public interface GomezLoadTestStatisticsProvider {

	List<GomezLoadTestStatisticsAggregator.LoadTestStatRecord> calcWebServerTime(SessionReference sessionReference, LocationIndependentTimeframe timeframe);

}
