package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates charts by chart type and datasets.
 */

public final class ChartFactory {

	/**
	 * Creates chart instance from chart configuration.<br/>
	 * 
	 * @param config {@link ChartConfiguration}
	 * @return {@link Chart<ChartSeriesDataset>}
	 */
	public static Chart<ChartSeriesDataset> createChartFromConfig(ChartConfiguration config) {
		// config must not be null.
		Chart<ChartSeriesDataset> chart = null;
		ChartType chartType = config.getChartType();
		// Both pie variants map to PieChart and both traffic light variants map to
		// TrafficLightChart. Any other type, null included, falls back to XYLineChart.
		if ( ChartTypes.PIE_CHART.equals(chartType) || ChartTypes.PIE_CHART_3D.equals(chartType) ) {
			chart = new PieChart();
		} else if ( ChartTypes.METER_CHART.equals(chartType) ) {
			chart = new MeterChart();
		} else if ( ChartTypes.TRAFFIC_LIGHT_CHART.equals(chartType) || ChartTypes.INCIDENT_TRAFFIC_LIGHT_CHART.equals(chartType) ) {
			chart = new TrafficLightChart();
		} else if( ChartTypes.HEAT_CHART.equals(chartType) ) {
			chart = new HeatChart();	
		} else if ( ChartTypes.DIFFING_CHART.equals(chartType) ) {
			chart = new DiffingChart();
		}else {
			chart = new XYLineChart();
		}
		return chart;
	}

	/**
	 * Creates chart instances from chart configuration and adequate datasets.<br/>
	 * 
	 * @param config {@link ChartConfiguration}
	 * @param dataset {@link ChartSeriesDataset}
	 * @return {@link Chart<ChartSeriesDataset>}
	 */
	public static List<Chart<ChartSeriesDataset>> createReportChartFromConfig(ChartConfiguration config, ChartSeriesDataset dataset) {
		List<Chart<ChartSeriesDataset>> charts = new ArrayList<Chart<ChartSeriesDataset>>();
		// if needed create here dual charts
		if (dataset.getConfig().isSplitCharts()) {
			List<ChartSeriesDataset> datasetList = dataset.createSeriesDataset();			
			for (ChartSeriesDataset seriesDataset: datasetList) {
				Chart<ChartSeriesDataset> seriesChart = createChart(seriesDataset.getConfig(), seriesDataset);							
				// Each chart is initialised first and then recharted, so every returned chart is
				// already built.
				seriesChart.rechart(); // initial chart creation
				charts.add(seriesChart);
			}		
		} 
		// A single chart is built when splitting is off, or when splitting produced no datasets.
		// In that case the empty list is replaced.
		if (charts.isEmpty() || (!dataset.getConfig().isSplitCharts())) { // we have no dual chart or dual charts are not needed
			Chart<ChartSeriesDataset> chart = createChart(config, dataset);
			charts = new ArrayList<Chart<ChartSeriesDataset>>(1);
			chart.rechart(); // initial chart creation
			charts.add(chart);
		} 
		return charts;
	}
		
	/**
	 * Creates chart instance from adequate configuration and datasets.<br/>
	 * Just a wrapper for shorter calls from {@link #createReportChartFromConfig(ChartConfiguration, ChartSeriesDataset)}
	 * 
	 * @param seriesConfig {@link ChartConfiguration}
	 * @param seriesDataset {@link ChartSeriesDataset}
	 * @return {@link Chart<ChartSeriesDataset>}
	 */
	private static Chart<ChartSeriesDataset> createChart(ChartConfiguration seriesConfig, ChartSeriesDataset seriesDataset) {
		Chart<ChartSeriesDataset> chart = createChartFromConfig(seriesConfig);
		chart.init(seriesDataset, seriesConfig, seriesDataset);
		return chart;
	}

}
