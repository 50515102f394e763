/*
 * Scales series like the default strategy but changes only the upper bound; the base constructor
 * computes that bound before the per-series powers, so autoscaled powers are measured against it.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset.scaling;

import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

import java.util.List;

/**
 * This strategy scales against an upper bound of at least 100, unless an upper Y bound is configured.
 */
public class Scale100ChartSeriesScalingStrategy extends DefaultChartSeriesScalingStrategy {

	public Scale100ChartSeriesScalingStrategy(ChartConfiguration config, List<ChartSeries<Double>> chartSeries,
			LocationIndependentTimeframe timeframe, long timestamp) {
		super(config, chartSeries, timeframe, timestamp);
	}
	
	/**
	 * Called from inside the base constructor, so it may rely only on the config and series, which
	 * are assigned before this call.
	 */
	@Override
	protected double calcUpperBound(LocationIndependentTimeframe timeframe, long timestamp) {
		List<ChartSeries<Double>> chartSeries = getChartSeries();
		ChartConfiguration config = getConfig();
		// There is no fallback to data extremes when the manual value is zero; a manual maximum of
		// 0 or 40 yields 100, while 250 stays 250.
		double maxYDisplayValue = Math.max(DatasetUtils.getMaxManualScaledValue(config, chartSeries, timeframe, timestamp), 100.0);
		// A configured upper Y bound wins even over the floor, so the bound can end below 100.
		if (config.getYBounds().isEnabled() && config.getYBounds().isUpperBoundSet()) {
			maxYDisplayValue = config.getYBounds().getUpperBound();
		}
		return maxYDisplayValue;
	}

}
