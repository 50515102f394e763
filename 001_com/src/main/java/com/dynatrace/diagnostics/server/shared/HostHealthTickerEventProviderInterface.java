/*
 * Declares a single query returning host health ticker events, given a maximum count, a timeframe,
 * a session reference and a collection of host names.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;
import java.util.List;

public interface HostHealthTickerEventProviderInterface {
	List<HostHealthTickerEvent> getLatestEvents(
			int maxEvents,
			LocationIndependentTimeframe timeframe,
			SessionReference sessionReference,
			Collection<String> hosts
	);
}
