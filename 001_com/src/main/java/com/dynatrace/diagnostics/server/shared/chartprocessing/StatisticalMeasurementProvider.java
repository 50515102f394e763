/*
 * Declares lookups that return StatisticalRecord results for a measure identifier within a session
 * reference and timeframe: either one record, or a map of records keyed by measure identifier.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Map;

public interface StatisticalMeasurementProvider {
   /**
    * Returns a single record for the given identifier, session and timeframe.
    */
   StatisticalRecord getValue(LightweightUniqueMeasureIdentifier identifier, SessionReference sessionReference, LocationIndependentTimeframe timeframe);

   /**
    * Returns records keyed by measure identifier for the given identifier, session and timeframe.
    */
   Map<LightweightUniqueMeasureIdentifier, StatisticalRecord> getDynamicValues(LightweightUniqueMeasureIdentifier identifier, SessionReference sessionReference, LocationIndependentTimeframe timeframe);

   /**
    * Same lookup with additional name, value and options arguments passed to the implementation.
    */
   Map<LightweightUniqueMeasureIdentifier, StatisticalRecord> getDynamicValues(LightweightUniqueMeasureIdentifier identifier, SessionReference sessionReference, LocationIndependentTimeframe timeframe, String name, String value, Map<String, String> options);
}
