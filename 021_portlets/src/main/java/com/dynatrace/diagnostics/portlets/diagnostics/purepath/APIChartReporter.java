/*
 * Builds a report part with two pie charts of PurePath node times, grouped by each node's most
 * significant API: one chart of execution time and one of execution CPU time. createReport sums
 * the node values per API through getApiValueMap and turns each API with a positive sum into a
 * one-record series. It then renders each series list through createChart and places the two
 * images in a grid. The nodes come from the portlet's PurePathDataProvider, so the portlet passed
 * in must use that provider.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartFactory;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportDocumentOrientation;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportImageSection;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.LegendPosition;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

public class APIChartReporter {
	private static final Logger log = Logger.getLogger(APIChartReporter.class.getName());
	
	public static ReportLayoutComponentInterface createReport(PortletInterface portlet) {

		// Create Pie Chart Configuration
		ChartConfiguration chartConfiguration = new ChartConfiguration("test");
		chartConfiguration.setChartType(ChartTypes.PIE_CHART);
		chartConfiguration.setShowLegend(true);
		chartConfiguration.setLegendPosition(LegendPosition.Right);
		chartConfiguration.getLegendComposition().setAgent(false);
		chartConfiguration.getLegendComposition().setAggregation(false);
		chartConfiguration.getLegendComposition().setHost(false);
		chartConfiguration.getLegendComposition().setMeasure(true);
		chartConfiguration.getLegendComposition().setScale(false);
		chartConfiguration.getLegendComposition().setUnit(false);

		// Put all the data together
		List<NodeInfo> nodeList = ((PurePathDataProvider)portlet.getDataProvider()).getPureNodeDataModel().getData();
		Map<String, ApiRecord> apiValueMap = getApiValueMap(nodeList);
		// Iteration follows HashMap order, so the order of series, and so of pie slices, is not
		// guaranteed between runs.
		Set<Map.Entry<String, ApiRecord>> entrySet = apiValueMap.entrySet();
		
		// Create Chart Series for charting lib
		List<GenericSeries> apiExecCPUChartSeries = new ArrayList<GenericSeries>(1);
		List<GenericSeries> apiExecChartSeries = new ArrayList<GenericSeries>(1);
		for (Map.Entry<String, ApiRecord> entry : entrySet) {
			String api = entry.getKey();
			ApiRecord value = entry.getValue();
			
			// ignore API if it's actually memory API
			if ("Memory".equals(api))
				continue;
			
			// Colour and id depend only on the API name, so one API gets the same colour and
			// series id in both charts; nameUUIDFromBytes gives a name-based UUID, and getBytes
			// uses the platform default charset.
			RgbColor color = ColorUtils.getColorForApi(api);
			UUID seriesId = UUID.nameUUIDFromBytes(api.getBytes());

			// create executionCPUTime series
			if (value.apiExecCPUTime > 0) {
				GenericSeries apiExecCPUGenericSeries = new GenericSeries();
				apiExecCPUGenericSeries.setTitle(api);
				apiExecCPUGenericSeries.setId(seriesId);
				apiExecCPUGenericSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MS);
				apiExecCPUGenericSeries.setColor(color);
				List<GenericRecord> apiExecCPURecordList = new ArrayList<GenericRecord>(1);
				GenericRecord apiExecCPURecord = new GenericRecord();
				apiExecCPURecord.setY(value.apiExecCPUTime);
				apiExecCPURecordList.add(apiExecCPURecord);
				apiExecCPUGenericSeries.setRecords(apiExecCPURecordList);
				apiExecCPUChartSeries.add(apiExecCPUGenericSeries);
			}
			// create executionTime series
			if (value.apiExecTime > 0) {
				GenericSeries apiExecGenericSeries = new GenericSeries();
				apiExecGenericSeries.setTitle(api);
				apiExecGenericSeries.setId(seriesId);
				apiExecGenericSeries.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_MS);
				apiExecGenericSeries.setColor(color);
				List<GenericRecord> apiExecRecordList = new ArrayList<GenericRecord>(1);
				GenericRecord apiExecRecord = new GenericRecord();
				apiExecRecord.setY(value.apiExecTime);
				apiExecRecordList.add(apiExecRecord);
				apiExecGenericSeries.setRecords(apiExecRecordList);
				apiExecChartSeries.add(apiExecGenericSeries);
			}
		}

		ChartType.Dimension preferedReportSize = chartConfiguration.getChartType().getPreferedReportSize();
		int width = preferedReportSize.getWidth();
		int height = preferedReportSize.getHeight();
		if (portlet.getConfig().getReportConfig().getOrientation() == ReportDocumentOrientation.landscape) {
			int swap = width;
			width = height;
			height = swap;
		}

		// The left cell holds execution time and the right cell CPU time; these titles become the
		// titles of the image sections.
		ReportImageSection leftChart = createChart("API Execution Time",
													portlet.getConfig(), 
													apiExecChartSeries, 
													chartConfiguration);
		ReportImageSection rightChart = createChart("API Execution CPU Time",
													portlet.getConfig(), 
													apiExecCPUChartSeries, 
													chartConfiguration);
		
		// set up the report table
		ReportGridComponent report = new ReportGridComponent(2, 1);
		report.setItem(leftChart, 1, 1, ReportAlign.center);
		report.setItem(rightChart, 2, 1, ReportAlign.center);
		
		return report;
	}

	/**
	 * Creates a chart report part suitable to for attachement to a component
	 * 
	 * @param chartName The name of the chart, used for the report title
	 * @param portletConfig The portlet config displaying the chart, used to read report dimensions
	 * @param chartSeries The series to display in the chart
	 * @param chartConfig Additional chart parameters (number formatting, min, max values, etc)
	 * @return the image section containing the rendered chart
	 */
	private static ReportImageSection createChart(String chartName, 
												  PortletConfig<?> portletConfig,
												  List<GenericSeries> chartSeries,
												  ChartConfiguration chartConfig) {
		GenericChartDataset dataset = new GenericChartDataset(chartSeries, chartConfig);
		ChartType.Dimension preferedReportSize = chartConfig.getChartType().getPreferedReportSize();
		int width = preferedReportSize.getWidth();
		int height = preferedReportSize.getHeight();
		// In landscape reports the preferred width and height are swapped, so a preferred 400 by
		// 300 would be rendered at 300 by 400.
		if (portletConfig.getReportConfig().getOrientation() == ReportDocumentOrientation.landscape) {
			int swap = width;
			width = height;
			height = swap;
		}

		List<Chart<ChartSeriesDataset>> reportChart = ChartFactory.createReportChartFromConfig(chartConfig, dataset);
		// Only the first chart in the list returned by the factory is rendered, as a PNG at the
		// computed size.
		Chart<ChartSeriesDataset> chart = reportChart.get(0);
		return new ReportImageSection(chartName, chart.getImage(width, height, Chart.ImageType.png));
	}

	/**
	 * Running totals for one API, in the units of the node values that getApiValueMap adds up.
	 */
	private static class ApiRecord {
		private double apiExecTime = 0;
		private double apiExecCPUTime = 0;
	}

	/**
	 * Sums the current execution and CPU time of the nodes per most significant API and skips
	 * nodes that have none. For example, two nodes with API "JDBC" and execution times 5 and 3
	 * give one record with execution time 8. An empty list yields an empty map, and the charts
	 * then get no series.
	 */
	private static Map<String, ApiRecord> getApiValueMap(List<NodeInfo> nodeList) {
		Map<String, ApiRecord> apiValueMap = new HashMap<String, ApiRecord>();
		for (NodeInfo nodeInfo : nodeList) {
			String mostSignificantApi = nodeInfo.getMostSignificantApi();
			if (mostSignificantApi != null) {
				// The first node seen for an API creates its record, and later nodes add to it.
				if (apiValueMap.containsKey(mostSignificantApi)) {
					ApiRecord apiRecord = apiValueMap.get(mostSignificantApi);
					apiRecord.apiExecCPUTime += nodeInfo.getExecCPUTimeCur();
					apiRecord.apiExecTime += nodeInfo.getExecTimeCur();
				} else {
					ApiRecord apiRecord = new ApiRecord();
					apiRecord.apiExecCPUTime = nodeInfo.getExecCPUTimeCur();
					apiRecord.apiExecTime = nodeInfo.getExecTimeCur();
					apiValueMap.put(mostSignificantApi, apiRecord);
				}
			}
		}
		return apiValueMap;
	}
}
