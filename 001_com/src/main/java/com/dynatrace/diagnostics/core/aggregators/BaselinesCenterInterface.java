/*
 * Contract for the central baseline store. It combines the aggregator, chart-provider, clearing
 * and listener roles with queries over violations and charting measurements per measure, plus
 * removal of measures.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.common.Clearable;
import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.timeseries.MeasureTimeOutListener;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface BaselinesCenterInterface extends Aggregator, BaselinesChartProviderInterface, 
    LightweightBaselinesCenterInterface, Clearable, SystemProfileChangeListener, MeasureTimeOutListener
{
    List<BaselineViolation> getCurrentBaselineViolations(String groupForBaseliningName);

    /**
     * Results are keyed by umi, one list of charting measurements per requested measure.
     */
    Map<UniqueMeasureIdentifierInterface,List<BaselineChartingMeasurement>> getFilteredBaselineMeasurements( 
            Set<UniqueMeasureIdentifierInterface> umis,
            long startTimestamp,
            long endTimestamp);

    /**
     * Retrieve currently newest (last) {@link BaselineChartingMeasurement#getEndTimestamp()} for each {@code umis}.
     */
    Map<UniqueMeasureIdentifierInterface, Long> getLatestBaselineMeasurementEndTimestamps(Set<UniqueMeasureIdentifierInterface> umis);

    /**
     * Removes the given umis.
     */
    void removeUmis(Set<UniqueMeasureIdentifierInterface> umis);

};
