package com.dynatrace.diagnostics.portlets.chart.dataset.scaling;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

import java.util.List;

/**
 * This strategy performs the default scale calculation algorithm.  
 */
public class DefaultChartSeriesScalingStrategy extends AbstractChartSeriesScalingStrategy {

	/**
	 * Creates a new default scaling strategy, based on the provided chart configuration. See {@link AbstractChartSeriesScalingStrategy}.
	 */
	public DefaultChartSeriesScalingStrategy(ChartConfiguration config, List<ChartSeries<Double>> chartSeries, LocationIndependentTimeframe timeframe, long timestamp) {
		// Adds nothing: the base upper bound and per-series powers are used unchanged.
		super(config, chartSeries, timeframe, timestamp);
	}

}
