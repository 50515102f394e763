package com.dynatrace.diagnostics.server.shared;

/**
 * Identifies a chart type. Serializers store it by its ordinal.
 */
public enum ChartTypeId {
	LineChart, AreaChart, StackedAreaChart, PercentileChart, MeterChart, ClusteredBarChart, PieChart, PieChart3D,
	StackedBarChart, StackedPctBarchart, TrafficLightChart, IncidentTrafficLight, StepChart, DiffingChart, HeatChart;

	public static ChartTypeId fromOrd(int ord) {
		return values()[ord];
	}
}
