/*
 * Narrower query view of time series records. It returns record sequences for a list of measures,
 * chosen either by a timeframe object or by raw start and end values, each with a chart resolution
 * and record filter. It also returns the latest records per measure. The adapter's first four
 * methods carry the same signatures.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;

public interface LightweightTimeSeriesRecordProvider {

	TimeSeriesRecordProviderQueryResult getTimeSeriesRecordSequences(List<UniqueMeasureIdentifierInterface> list, LocationIndependentTimeframe locationIndependentTimeframe, ChartResolution chartResolution, StatisticalRecordFilterInterface statisticalRecordFilterInterface);

	Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getTimeSeriesRecordSequences(List<UniqueMeasureIdentifierInterface> umis, long start, long end, ChartResolution chartResolution, StatisticalRecordFilterInterface filter);

	Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> getLatestStatisticalRecords(List<UniqueMeasureIdentifierInterface> list);

	StatisticalRecord getLatestStatisticalRecordNew(UniqueMeasureIdentifierInterface uniqueMeasureIdentifierInterface);
}
