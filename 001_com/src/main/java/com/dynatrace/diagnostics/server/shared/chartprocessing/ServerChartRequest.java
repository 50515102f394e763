/*
 * Extends ChartRequestInfo with writable request settings: timeframe, chart resolution, sources,
 * timeframe expansion, time zone, an override for the incident timeframe and a filter. Sources,
 * expansion flag, time zone, override timeframe and filter can also be read back through this
 * interface, while timeframe and resolution have only setters here.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;

import java.util.List;
import java.util.TimeZone;

public interface ServerChartRequest extends ChartRequestInfo {
	public void setTimeframe(LocationIndependentTimeframe timeframe);

	public void setChartResolution(ChartResolution resolution);
	public List<ChartSource> getSources();
	public void setSources(List<ChartSource> sources);
	public void setExpandTimeframe(boolean state);
	public boolean isExpandTimeframe();

	public void setTimeZone(TimeZone tz);
	public TimeZone getTimeZone();

	/**
	 * location independent timeframe overriding the incident timeframe
	 */
	public void setOverrideIncidentTimeframe(LocationIndependentTimeframe overrideIncidentTimeframe);

	/**
	 * location independent timeframe overriding the incident timeframe
	 */
	public LocationIndependentTimeframe getOverrideIncidentTimeframe();

	public void setFilter(GenericFilterConfig filterConfig);

	public GenericFilterConfig getFilter();
}
