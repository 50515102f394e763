/*
 * Passes measurements through without bucketing, as a shared singleton behind the same interface
 * as the real aggregator; aggregateResponse returns the map untouched.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;

public class BaselineChartingMeasurementAggregatorNoop implements BaselineChartingMeasurementAggregatorInterface {

	public static final BaselineChartingMeasurementAggregatorInterface instance = new BaselineChartingMeasurementAggregatorNoop();
	
	private BaselineChartingMeasurementAggregatorNoop() { }
	
	@Override
	public Map<TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>>
		aggregateResponse(Map<TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>> src) {
		return src;
	}

	@Override
	public void aggregate(List<BaselineChartingMeasurement> unaggregated, List<BaselineChartingMeasurement> aggregated) {
		// In place there is nothing to do; a separate list receives every point in order, with
		// bounds dropped from non-Poisson points that carry them.
		if(unaggregated != aggregated) {
			for(int i=0, s=unaggregated.size(); i<s; ++i) {
				BaselineChartingMeasurement point = unaggregated.get(i);
				aggregated.add(BaselineChartingMeasurementFactory.createWithoutUpperLower(point));
			}
		}
	}
}
