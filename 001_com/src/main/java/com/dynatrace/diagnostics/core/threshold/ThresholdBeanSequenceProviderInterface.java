/*
 * Supplies, for each requested measure identifier, the sequence of timestamped threshold sets that
 * falls within a timeframe.
 */
package com.dynatrace.diagnostics.core.threshold;

import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;

public interface ThresholdBeanSequenceProviderInterface {

	public Map<UniqueMeasureIdentifierInterface, ThresholdTimeStampAwareSequence> getThresholds(List<UniqueMeasureIdentifierInterface> umiiList, LocationIndependentTimeframe locationIndependentTimeframe);

}
