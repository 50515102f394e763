package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.List;
import java.util.Map;

/**
 * Each list must hold points of a single test result type. When both lists are the same object, it
 * is rewritten in place. Indices and sublist views taken before the call then no longer match.
 */
public interface BaselineChartingMeasurementAggregatorInterface {

	/****************************************************************************
	 * Aggregates an entire measurement response. The 'src'-map may be modified
	 * and is returned as result.
	 * 
	 * For all sub values, the method aggregate(List<BaselineChartingMeasurement>, List<BaselineChartingMeasurement>)
	 * may be used.
	 *
	 * @param src
	 * @return the given map
	 ****************************************************************************/
	Map<TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>>
		aggregateResponse(Map<TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>> src);

	/****************************************************************************
	 * Aggregate a list of measurement points of one test result type.
	 * 
	 * The 'aggregated' list may be one and the same 'unaggregated' list 
	 * or a different one.
	 *  
	 * ATTENTION: If the two lists are one and the same, points are only removed
	 * and set in the unaggregated list.
	 *
	 * @param unaggregated
	 * @param aggregated
	 ****************************************************************************/
	void aggregate(List<BaselineChartingMeasurement> unaggregated, List<BaselineChartingMeasurement> aggregated);
}
