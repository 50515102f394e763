/*
 * Contract for fetching health results for host/agent pairs of one session over a timeframe,
 * returned as an AdmHealthResponseInfo keyed by the request records.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

import java.util.Collection;

public interface AdmHealthDataProvider extends RequestResponseHandlerAdapter {
    AdmHealthResponseInfo getHealthData(SessionReference sessionReference, LocationIndependentTimeframe timeframe, Collection<ADMHealthDataRequestRecord> records);
}
