/*
 * Read-only view of a chart result: its key, the chart series, a server time stamp, the chart
 * resolution already used, the timeframe, whether the client should restrict the resolution, and
 * an optional warning that is null when there is none.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;

import java.util.List;

public interface ServerChartResponse {

	public String getKey();

	public List<ChartSeries<?>> getChartSeries();

	public long getServerTimeStamp();

	/**
	 * effective already used chart resolution
	 */
	public ChartResolution getChartResolution();

	public LocationIndependentTimeframe getTimeframe();

	public boolean getRestrictResolutionOnClient();

	/**
	 * @return null if nothing to add
	 */
	public String getAdditionalWarningForClient();

}
