package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Provides baseline charting data. The result is keyed first by test result type, then by UMI, and
 * each UMI maps to its list of measurements.
 */
public interface LightweightBaselinesChartProviderInterface {

	/**
	 * Returns the baseline charting measurements of the given UMIs, grouped by test result type.
	 *
	 * @param umis  a collection of UMIs
	 * @param timeframe  a location independent timeframe
	 */
	Map<StatisticsUtils.TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>> getBaselineChartingMeasurementsByTestType
		(Collection<UniqueMeasureIdentifierInterface> umis, LocationIndependentTimeframe timeframe);

}
