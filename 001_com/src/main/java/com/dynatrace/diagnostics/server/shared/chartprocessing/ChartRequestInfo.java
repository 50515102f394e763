package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;

/**
 * Represents meta information which can be used for chart requests.<p>
 *
 * This information include the following data:
 * <ul>
 *     <li>timeframe</li>
 *     <li>chart resolution</li>
 * </ul>
 *
 */
public interface ChartRequestInfo {

	/**
	 * @return the specified timeframe of this chart request
	 */
	LocationIndependentTimeframe getTimeframe();

	/**
	 * @return the resolution of the requested chart data
	 */
	ChartResolution getChartResolution();
}
