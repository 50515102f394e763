/*
 * Holds the settings of one chart request as plain mutable fields with getters and setters:
 * resolution, timeframe, an override incident timeframe, the chart sources, a filter, a time zone
 * and an expand-timeframe flag. No value is validated or copied, and each field stays null or
 * false until its setter is called.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;

import java.util.List;
import java.util.TimeZone;

public class DefaultChartRequest implements ServerChartRequest {
	private ChartResolution chartResolution = null;
	private LocationIndependentTimeframe timeframe = null;
	private LocationIndependentTimeframe overrideIncidentTimeframe = null;
	private List<ChartSource> sources = null;
	private boolean expandTimeframe;
	private TimeZone timeZone;
	private GenericFilterConfig filter;

	@Override
	public void setFilter(GenericFilterConfig filter) {
		this.filter = filter;
	}

	@Override
	public GenericFilterConfig getFilter() {
		return filter;
	}

	@Override
	public TimeZone getTimeZone() {
		// While no time zone has been set, each call returns the JVM's current default, so the
		// result follows changes to that default until a zone is set explicitly.
		return timeZone == null ? TimeZone.getDefault() : timeZone;
	}

	@Override
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public void setExpandTimeframe(boolean expandTimeframe) {
		this.expandTimeframe = expandTimeframe;
	}

	@Override
	public boolean isExpandTimeframe() {
		return expandTimeframe;
	}

	@Override
	public ChartResolution getChartResolution() {
		return chartResolution;
	}

	@Override
	public LocationIndependentTimeframe getTimeframe() {
		return timeframe;
	}

	@Override
	public List<ChartSource> getSources() {
		return sources;
	}

	@Override
	public void setChartResolution(ChartResolution chartResolution) {
		this.chartResolution = chartResolution;
	}

	@Override
	public void setTimeframe(LocationIndependentTimeframe timeframe) {
		this.timeframe = timeframe;
	}

	@Override
	public void setSources(List<ChartSource> sources) {
		// The caller's list is kept as given, so changes made to it after this call show through
		// getSources.
		this.sources = sources;
	}

	@Override
	public void setOverrideIncidentTimeframe(LocationIndependentTimeframe overrideIncidentTimeframe) {
		this.overrideIncidentTimeframe = overrideIncidentTimeframe;
	}

	@Override
	public LocationIndependentTimeframe getOverrideIncidentTimeframe() {
		return overrideIncidentTimeframe;
	}
}
