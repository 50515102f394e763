/*
 * Declares how callers obtain health for a host and health or availability for a process instance,
 * each within a session and a timeframe; processes are addressed by host name plus process group
 * instance name.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.status.Availability;
import com.dynatrace.diagnostics.core.status.Health;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

public interface BasicHealthStatusProviderInterface {

	Health getHostHealth(SessionReference sessionReference, String sessionId, LocationIndependentTimeframe timeframe);

	Health getProcessHealth(SessionReference sessionReference, String hostName,
			String processGroupInstanceName, LocationIndependentTimeframe timeframe);

	Availability getProcessAvailability(SessionReference sessionReference, String hostName,
			String processGroupInstanceName, LocationIndependentTimeframe timeframe);
}
