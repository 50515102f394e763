package com.dynatrace.diagnostics.server.shared;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Helper Class for defining standard chartTypes.
 * 
 */
public class ChartTypes {

	/**
	 * Private constructor: the class holds only shared chart type constants and static checks.
	 */
	private ChartTypes() {
	}

	/**
	 * line chart (no stacking) using the {@link ChartTypeId#LineChart} id.
	 */
	public static final ChartType LINE_CHART = new DefaultChartType(ChartTypeId.LineChart, Messages.ChartTypes_LABEL_LINE_CHART, new ChartType.Dimension(480, 640));
	/**
	 * area chart (no stacking) using the {@link ChartTypeId#AreaChart} id.
	 */
	public static final ChartType AREA_CHART = new DefaultChartType(ChartTypeId.AreaChart, Messages.ChartTypes_LABEL_AREA_CHART, new ChartType.Dimension(480, 640));
	/**
	 * stacked area chart using the {@link ChartTypeId#StackedAreaChart} id.
	 */
	public static final ChartType STACKED_AREA_CHART = new DefaultChartType(ChartTypeId.StackedAreaChart, Messages.ChartTypes_LABEL_STACKED_AREA_CHART, new ChartType.Dimension(480, 640));
	/**
	 * percentile chart (for adding aggregations) using the {@link ChartTypeId#PercentileChart} id.
	 */
	public static final ChartType PERCENTILE_CHART = new DefaultChartType(ChartTypeId.PercentileChart, Messages.ChartTypes_LABEL_PERCENTILE_CHART, new ChartType.Dimension(480, 640));
	/**
	 * Meterchart (1 value, including the heatfield) using the {@link ChartTypeId#MeterChart} id.
	 */
	public static final ChartType METER_CHART = new DefaultChartType(ChartTypeId.MeterChart, Messages.ChartTypes_LABEL_METER_CHART, new ChartType.Dimension(350, 250));
	/**
	 * clustered bar chart using the {@link ChartTypeId#ClusteredBarChart} id.
	 */
	public static final ChartType CLUSTERED_BAR_CHART = new DefaultChartType(ChartTypeId.ClusteredBarChart, Messages.ChartTypes_LABEL_CLUSTERED_BAR_CHART, new ChartType.Dimension(480, 640));
	/**
	 * pie chart using the {@link ChartTypeId#PieChart} id.
	 */
	public static final ChartType PIE_CHART = new DefaultChartType(ChartTypeId.PieChart, Messages.ChartTypes_LABEL_PIE_CHART, new ChartType.Dimension(480, 640));
	/**
	 * 3D version of the {@link #PIE_CHART}, using the {@link ChartTypeId#PieChart3D} id.
	 */
	public static final ChartType PIE_CHART_3D = new DefaultChartType(ChartTypeId.PieChart3D, Messages.ChartTypes_LABEL_PIE_CHART_3D, new ChartType.Dimension(480, 640));
	/**
	 * stacked bar chart using the {@link ChartTypeId#StackedBarChart} id.
	 */
	public static final ChartType STACKED_BAR_CHART = new DefaultChartType(ChartTypeId.StackedBarChart, Messages.ChartTypes_LABEL_STACKED_BAR_CHART, new ChartType.Dimension(480, 640));
	/**
	 * percentage stacked bar chart, aka stacked chart using relative values, using the
	 * {@link ChartTypeId#StackedPctBarchart} id.
	 */
	public static final ChartType STACKED_PCT_BAR_CHART = new DefaultChartType(ChartTypeId.StackedPctBarchart,
			Messages.ChartTypes_LABEL_STACKED_PERCENTAGE_BAR_CHART, new ChartType.Dimension(480, 640));
	/**
	 * traffic light chart (including the heatfield) using the {@link ChartTypeId#TrafficLightChart}
	 * id
	 */
	public static final ChartType TRAFFIC_LIGHT_CHART = new DefaultChartType(ChartTypeId.TrafficLightChart,
			Messages.ChartTypes_LABEL_TRAFFIC_LIGHT_CHART, new ChartType.Dimension(300, 300));
	/**
	 * small traffic light chart, suited for representing incidents, using the
	 * {@link ChartTypeId#IncidentTrafficLight} id
	 */
	public static final ChartType INCIDENT_TRAFFIC_LIGHT_CHART = new DefaultChartType(
			ChartTypeId.IncidentTrafficLight, Messages.ChartTypes_LABEL_INCIDENT_TRAFFIC_LIGHT_CHART, new ChartType.Dimension(100, 100));
	/**
	 * step chart, similar to the line chart, except for displaying real steps, using the
	 * {@link ChartTypeId#StepChart} id.
	 */
	public static final ChartType STEP_CHART = new DefaultChartType(ChartTypeId.StepChart, Messages.ChartTypes_LABEL_STEP_CHART, new ChartType.Dimension(480, 640));

	/**
	 * diffing chart using the {@link ChartTypeId#DiffingChart} id.
	 */
	public static final ChartType DIFFING_CHART = new DefaultChartType(ChartTypeId.DiffingChart, Messages.ChartTypes_LABEL_DIFFING_CHART, new ChartType.Dimension(480, 640));

	/** heat chart, drawn by the chart dashlet as colored bars */
	public static final ChartType HEAT_CHART = new DefaultChartType(ChartTypeId.HeatChart, Messages.ChartTypes_LABEL_HEAT_CHART, new ChartType.Dimension(480, 640));

	/**
	 * list of all charttypes
	 */
	private static final Collection<ChartType> allChartTypes = Collections.unmodifiableCollection(Arrays.asList(
			LINE_CHART, AREA_CHART, STEP_CHART, CLUSTERED_BAR_CHART, STACKED_BAR_CHART, TRAFFIC_LIGHT_CHART, PIE_CHART, PIE_CHART_3D,
			PERCENTILE_CHART, STACKED_AREA_CHART, STACKED_PCT_BAR_CHART, METER_CHART, HEAT_CHART,
			INCIDENT_TRAFFIC_LIGHT_CHART,
			DIFFING_CHART
			));
	/**
	 * list of chartypes which support stacked values
	 */
	private static final Collection<ChartType> stackedChartTypes = Collections.unmodifiableCollection(Arrays.asList(
			STACKED_AREA_CHART, STACKED_BAR_CHART, STACKED_PCT_BAR_CHART));

	/**
	 * @return the charttype with the given id
	 * @throws IllegalArgumentException
	 *             if not found
	 */
	public static ChartType getChartType(ChartTypeId id) {
		// ChartTypeId is an enum, so a null id matches nothing and falls through to the exception.
		for (ChartType type : allChartTypes) {
			if (type.getId().equals(id)) {
				return type;
			}
		}
		// An unknown or null id raises an unchecked exception. The method never returns null.
		throw new IllegalArgumentException("unknown charttypeid " + id);
	}

	/**
	 * @return all available charttypes
	 */
	public static Collection<ChartType> getChartTypes() {
		// The collection is unmodifiable, so callers cannot add types. It keeps the declaration
		// order of the list above.
		return allChartTypes;
	}

	/**
	 * @return all available charttypes which provide a stacked mode / stacked drawing
	 */
	public static Collection<ChartType> getStackedChartTypes() {
		return stackedChartTypes;
	}

	/**
	 * 
	 * @param chartType
	 * @return true, if the chart type supports stacking
	 */
	public static boolean isStacked(ChartType chartType) {
		// This check must stay in step with stackedChartTypes. Both name the same three types.
		return STACKED_AREA_CHART.equals(chartType) || STACKED_BAR_CHART.equals(chartType)
				|| STACKED_PCT_BAR_CHART.equals(chartType);
	}

	/**
	 * 
	 * @param chartType
	 * @return true, if the chart type is a pie chart (pie chart or pie chart 3d)
	 */
	public static boolean isPie(ChartType chartType) {
		return PIE_CHART.equals(chartType) || PIE_CHART_3D.equals(chartType);
	}

	/**
	 * 
	 * @param chartType
	 * @return true, if its a bar chart
	 */
	public static boolean isBar(ChartType chartType) {
		// Both stacked bar variants count as bar charts, together with the clustered bar chart.
		return STACKED_BAR_CHART.equals(chartType) || STACKED_PCT_BAR_CHART.equals(chartType)
				|| CLUSTERED_BAR_CHART.equals(chartType);
	}

	/**
	 * @Return Returns true, if a percentile-based aggregation kind can be used for the
	 *         given chart type (e.g. this is not true for pie charts)
	 */
	public static boolean supportsPercentileAggregation(ChartType chartType) {
		// A null chartType throws NullPointerException here. The equals-based checks in this class
		// return false for null instead.
		switch (chartType.getId()) {
		case PieChart:
		case PieChart3D:
		case MeterChart:
			return false;
		default:
			return true;
		}
	}

	/**
	 * @Return Returns true, if the last aggregation kind can be used for the
	 *         given chart type (e.g. this is true only for charts displaying only one value)
	 */
	public static boolean supportsLastAggregation(ChartType chartType) {
		// These are the single-value charts. Pie and meter charts support the last aggregation but
		// not percentiles, so the two checks are not simply opposites.
		switch (chartType.getId()) {
		case PieChart:
		case PieChart3D:
		case MeterChart:
		case TrafficLightChart:
			return true;
		default:
			return false;
		}
	}

	/**
	 * @Return Returns true, if the given chart can/should be drawn using the heat field
	 */
	public static boolean hasHeatField(ChartType chartType) {
		// This excludes both pies, the meter, the traffic light and the percentile chart. Every
		// other type returns true, and so does null.
		return !isPie(chartType) && !METER_CHART.equals(chartType) && !TRAFFIC_LIGHT_CHART.equals(chartType)
				&& !PERCENTILE_CHART.equals(chartType);
	}

	/**
	 * @param chartType
	 * @return Returns true if the given chart type supports only one data value (except for
	 *         regressions)
	 */
	public static boolean supportsOneValueResolution(ChartType chartType) {
		// This returns true only for both pie variants and the meter chart. A null type returns
		// false.
		return isPie(chartType) || METER_CHART.equals(chartType);
	}

	public static boolean supportsAggregation(ChartType chartType) {
		// Only the percentile chart rejects aggregation. Any other type, or null, returns true.
		return !PERCENTILE_CHART.equals(chartType);
	}
}
