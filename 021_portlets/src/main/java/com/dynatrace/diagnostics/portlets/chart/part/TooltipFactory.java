/*
 * Attaches a hover tooltip to a chart wrapper, choosing the tooltip class from the chart's
 * configured type. addNewTooltip first asks refreshTooltip whether the chart's current tooltip
 * lists that type as supported. If it does, that same tooltip object is kept. Otherwise
 * createTooltipForChart builds a new one, which is bound to the chart with setChart before it is
 * added.
 */
package com.dynatrace.diagnostics.portlets.chart.part;

import com.dynatrace.diagnostics.portlets.chart.incident.IncidentChartTooltip;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.AbstractChartTooltip;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.DefaultChartTooltip;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.DiffingChartTooltip;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.EmbeddedAreaChartTooltip;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.EmbeddedStackedAreaChartTooltip;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.PercentileChartTooltip;
import com.dynatrace.diagnostics.portlets.chart.swt.tooltip.StackedChartTooltip;
import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.ChartWrapper;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

public class TooltipFactory {
	
	public void addNewTooltip(ChartWrapper chart) {
		// Keep path: the existing tooltip still supports the type, so it is removed and the same
		// instance is added again rather than replaced.
		if (! refreshTooltip(chart)) {
			chart.removeTooltip();
			chart.addTooltip(chart.getTooltip());
		}
		else {
			ChartType type = chart.getChartConfiguration().getChartType();
			AbstractChartTooltip tooltip = createTooltipForChart(type);
			// createTooltipForChart returns null for a type that matches none of its branches, and
			// then no tooltip is added here.
			if (tooltip != null){
				tooltip.setChart(chart);
				chart.addTooltip(tooltip);
			}
		}
	}
	
	/**
	 * Several chart types map onto one tooltip class. For example, LINE, CLUSTERED_BAR, AREA and
	 * STEP all get DefaultChartTooltip. A type that matches no branch, including null, yields
	 * null.
	 */
	public AbstractChartTooltip createTooltipForChart(ChartType type) {
		AbstractChartTooltip tooltip = null;
		
		if (ChartTypes.STACKED_AREA_CHART.equals(type)
				|| ChartTypes.STACKED_BAR_CHART.equals(type)
				|| ChartTypes.STACKED_PCT_BAR_CHART.equals(type)) {
			tooltip = new StackedChartTooltip();
		} else if (ChartTypes.LINE_CHART.equals(type) 
				|| ChartTypes.CLUSTERED_BAR_CHART.equals(type)
				|| ChartTypes.AREA_CHART.equals(type)
				|| ChartTypes.STEP_CHART.equals(type)) {
			tooltip = new DefaultChartTooltip();
		} else if (ChartTypes.PERCENTILE_CHART.equals(type)) {
			tooltip = new PercentileChartTooltip();
		} else if (ChartTypes.TRAFFIC_LIGHT_CHART.equals(type) 
				|| ChartTypes.METER_CHART.equals(type)) {
			tooltip = new EmbeddedAreaChartTooltip();
		} else if (ChartTypes.PIE_CHART.equals(type)
				|| ChartTypes.PIE_CHART_3D.equals(type)) {
			tooltip = new EmbeddedStackedAreaChartTooltip();
		}
		else if (ChartTypes.INCIDENT_TRAFFIC_LIGHT_CHART.equals(type)) {
			tooltip = new IncidentChartTooltip();
		} else if (ChartTypes.DIFFING_CHART.equals(type)) {
			tooltip = new DiffingChartTooltip();
		}
		return tooltip;
	}
	
	/**
	 * Check, if the tooltip needs to be refreshed
	 * @param chart
	 *            Chart whose tooltip is checked.
	 * @return If true, the current tooltip is missing or does not support the chart type
	 */
	private boolean refreshTooltip(ChartWrapper<?, ?> chart)
	{
		// get our configuration element
		final ChartConfiguration chartConfiguration = chart.getChartConfiguration();
		final ChartType type = chartConfiguration.getChartType(); 
		// Starts as true, so both a missing tooltip and one whose supported types lack the chart's
		// type count as needing a refresh.
		boolean refresh = true;
		
		AbstractChartTooltip tooltip = chart.getTooltip();
		
		if (tooltip != null) {
			// Membership is decided by the tooltip's own getSupportedChartTypes, so a tooltip
			// class that lists extra types is kept for those types too.
			if (tooltip.getSupportedChartTypes().contains(type)) {
				refresh = false;
			}
		} 
		
		return refresh;
	}
}
