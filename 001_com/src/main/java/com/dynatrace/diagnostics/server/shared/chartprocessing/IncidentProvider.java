/*
 * Source of incident records for one session and system within a location-independent timeframe.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;

public interface IncidentProvider {

	List<IncidentRecord> getIncidents(SessionReference sessionRef, String systemId, LocationIndependentTimeframe locationIndependentTimeframe);

}
