/*
 * Builds the report component for an analytics portlet from its sash display option. The result is
 * the inherited table alone, a chart alone, or the table and chart together in a two-cell grid.
 * The chart path reads the portlet's data-model records and its table configuration, and turns
 * each record into a one-point GenericSeries. It renders the first chart that ChartFactory builds
 * from those series as a PNG, sized from the chart type's preferred report size. In Difference
 * display mode the chart is a diffing chart of each record's percentage; otherwise it is a pie
 * chart with one slice per record, taken from the sort column.
 */
package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.analytics.Difference;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartFactory;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportDocumentOrientation;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportImageSection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletDataProvider;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.jfree.util.Log;

/**
 * Creates report for analytics portlets. Report depends on display option which is
 * one of the <em>DisplayOption</em> (e.g. <em>DisplayOption.CHART</em> or <em>DisplayOption.CHART_AND_TABLE</em>).
 * In display mode <em>DisplayMode.Difference</em> a diffing chart is created, otherwise
 * a pie chart of the sorted column's values.
 */
public class AnalyticsPortletReporterWithChart extends AnalyticsPortletReporter {

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletReporter#createPortletReportComponent(com.dynatrace.diagnostics.sdk.dashboard.PortletInterface)
	 */
	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		@SuppressWarnings("rawtypes")
		AnalyticsPortletConfig config = (AnalyticsPortletConfig) portlet.getConfig();
		// The display option picks one of three layouts: CHART and TABLE return early, and every
		// other option reaches the combined grid below.
		SashSettingsConfig.DisplayOption displayOption = config.getSashConfig().getDisplayOption();

		switch (displayOption) {
			case CHART: {
				return createPortletReportChart(portlet, true);
			}
			case TABLE: {
				return super.createPortletReportComponent(portlet);
			}
			// CHART_AND_TABLE shares the default branch, so the combined grid is built both for it
			// and for any unexpected option. Only the unexpected options are logged.
			case CHART_AND_TABLE: {
				// no-break
			}
			default: {
				if (displayOption != SashSettingsConfig.DisplayOption.CHART_AND_TABLE) {
					Log.warn("AnalyticsPortletReporterWithChart: Invalid DisplayOption: "+displayOption.toString());
				}
				break;
			}
		}

		// Combined layout: the inherited table goes in cell 1,1 and the chart, built without its
		// title label, goes in cell 1,2.
		ReportGridComponent grid = new ReportGridComponent(1, 2);

		grid.setItem(super.createPortletReportComponent(portlet), 1, 1, ReportAlign.center);
		grid.setItem(createPortletReportChart(portlet, false), 1, 2, ReportAlign.center);

		return grid;
	}

	/**
	 * Builds the chart section, where showTitle adds the portlet name as a label cell ahead of the
	 * image. In Difference mode the work is handed to the diffing chart, which always includes
	 * that label whatever showTitle says.
	 */
	private  ReportLayoutComponentInterface createPortletReportChart(PortletInterface portlet, boolean showTitle) {
		@SuppressWarnings("rawtypes")
		AnalyticsPortletConfig config = (AnalyticsPortletConfig) portlet.getConfig();
		if (config.getDisplayMode() == AnalyticsPortletConfig.DisplayMode.Difference) {
			return createPortletReportDiffingChart(portlet);
		}

		ChartConfiguration chartConfiguration = new ChartConfiguration("test");
		chartConfiguration.setChartType(ChartTypes.PIE_CHART);

		ChartType currentChartType = chartConfiguration.getChartType();
		if (ChartTypes.PIE_CHART != currentChartType && ChartTypes.PIE_CHART_3D != currentChartType) {
			chartConfiguration.setChartType(ChartTypes.PIE_CHART);
		}

		@SuppressWarnings("rawtypes")
		AnalyticsPortletDataProvider dataProvider = (AnalyticsPortletDataProvider<Record, AnalyticsDataModelConfig<Record>, AnalyticsDataModel<Record>>) portlet
				.getDataProvider();
		AnalyticsDataModelConfig<Record> dataModelConfig = (AnalyticsDataModelConfig<Record>) dataProvider
				.getDataModelConfig();
		// The plotted value comes from the table's sort column, so the pie splits the currently
		// sorted metric across the records.
		TableConfiguration<Record> tableConfiguration = dataModelConfig.getTableConfiguration();
		TableColumnComponent columnToSort = tableConfiguration.getColumnToSort();
		int colIdx = tableConfiguration.getColumnIndexToSort();

		List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(1);
		ArrayList<Record> records = null;
		records = (ArrayList<Record>) portlet.getDataProvider().getDataModel().getData();

		// Each record becomes its own series holding a single point, which the pie chart draws as
		// one slice.
		for (Record record : records) {
			double val = 0.0;
			Object firstValue = tableConfiguration.getValueForColumn(record, 0);
			String name = firstValue == null ? null : firstValue.toString();

			// A record whose first column is null is titled with the sort column's header text, or
			// with its alternative header text when that is also null.
			if (name == null) {
				name = columnToSort.getHeaderText();

				if (name == null) {
					name = columnToSort.getAlternativeHeaderText();
				}
			}

			Object value = tableConfiguration.getValueForColumn(record, colIdx);
			// The series id is a name-based UUID of the first column's text. String.valueOf turns
			// a null first value into the text "null", so all such records share one id, and
			// records with equal first values share an id too.
			UUID uuid = UUID.nameUUIDFromBytes(String.valueOf(firstValue).getBytes());

			// A record whose sort-column value is not a Number, including null, is skipped and
			// adds no slice; a column holding only strings leaves chartSeries empty.
			if (!(value instanceof Number)) {
				continue;
			}

			val = (((Number) value).doubleValue());

			GenericSeries series = new GenericSeries();
			series.setTitle(name);
			series.setId(uuid);
			series.setColor(ColorUtils.getColorForApi(name));

			List<GenericRecord> recordList = new ArrayList<GenericRecord>(1);
			GenericRecord gRecord = new GenericRecord();
			gRecord.setY(val);
			recordList.add(gRecord);
			series.setRecords(recordList);
			chartSeries.add(series);
		}

		GenericChartDataset dataset = new GenericChartDataset(chartSeries, chartConfiguration);
		List<Chart<ChartSeriesDataset>> reportChart = ChartFactory.createReportChartFromConfig(chartConfiguration,
				dataset);

		// Only the first chart in the factory's list is rendered into the report.
		Chart<ChartSeriesDataset> chart = reportChart.get(0);
		ChartType.Dimension preferedReportSize = chartConfiguration.getChartType().getPreferedReportSize();

		// The image section is captioned with the sort column's header, or with its alternative
		// header when the header is null.
		String chartName = columnToSort.getHeaderText();
		if (chartName == null) {
			chartName = columnToSort.getAlternativeHeaderText();
		}

		// width and height are swapped for landscape reports
		int width = preferedReportSize.getWidth();
		int height = preferedReportSize.getHeight();
		// Example: a preferred size of 600 wide by 400 high is rendered 400 wide by 600 high when
		// the report orientation is landscape.
		if (portlet.getConfig().getReportConfig().getOrientation() == ReportDocumentOrientation.landscape) {
			int swap = width;
			width = height;
			height = swap;
		}

		ReportGridComponent grid = null;

		// With a title the grid has two cells, label then image; without one the image is the only
		// cell, which is the form placed inside the combined table-and-chart grid.
		if (showTitle) {
			grid = new ReportGridComponent(1, 2);
			ReportLabelComponent label = new ReportLabelComponent(portlet.getName());
			grid.setItem(label, 1, 1, ReportAlign.left);
			grid.setItem(new ReportImageSection(chartName, chart.getImage(width, height, Chart.ImageType.png)), 1, 2,
					ReportAlign.center);
		} else {
			grid = new ReportGridComponent(1, 1);
			grid.setItem(new ReportImageSection(chartName, chart.getImage(width, height, Chart.ImageType.png)), 1, 1,
					ReportAlign.center);
		}

		return grid;
	}

	/**
	 * Diffing chart for Difference display mode, with the legend turned off. Each record's
	 * percentage difference in the sort column becomes one point of its own series.
	 */
	private ReportLayoutComponentInterface createPortletReportDiffingChart(PortletInterface portlet) {
		ChartConfiguration chartConfiguration = new ChartConfiguration("test");
		chartConfiguration.setChartType(ChartTypes.DIFFING_CHART);
		chartConfiguration.setShowLegend(false);

		@SuppressWarnings("rawtypes")
		AnalyticsPortletDataProvider dataProvider = (AnalyticsPortletDataProvider<Record, AnalyticsDataModelConfig<Record>, AnalyticsDataModel<Record>>) portlet
				.getDataProvider();
		AnalyticsDataModelConfig<Record> dataModelConfig = (AnalyticsDataModelConfig<Record>) dataProvider
				.getDataModelConfig();
		TableConfiguration<Record> tableConfiguration = dataModelConfig.getTableConfiguration();
		TableColumnComponent columnToSort = tableConfiguration.getColumnToSort();
		tableConfiguration.getColumnIndexToSort();

		List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(1);
		ArrayList<Record> records = null;
		records = (ArrayList<Record>) portlet.getDataProvider().getDataModel().getData();
		long x = 0;

		for (Record record : records) {
			Object firstValue = tableConfiguration.getValueForColumn(record, 0);
			String name = firstValue == null ? null : firstValue.toString();

			if (name == null) {
				name = columnToSort.getHeaderText();

				if (name == null) {
					name = columnToSort.getAlternativeHeaderText();
				}
			}

			// Here the value is looked up by the sort column component itself rather than by its
			// index.
			Object value = tableConfiguration.getValueForColumn(record, columnToSort);
			double val = 0.0;

			// A value that is not a Difference plots as 0.0, and a NaN percentage is also plotted
			// as 0.0.
			if (value instanceof Difference) {
				val = ((Difference)value).getPercentage();
				if (Double.isNaN(val)) {
					val = 0.0;
				}
			}

			UUID uuid = UUID.nameUUIDFromBytes(String.valueOf(firstValue).getBytes());
			GenericSeries series = new GenericSeries();
			series.setTitle(name);
			series.setId(uuid);
			series.setColor(ColorUtils.getColorForApi(name));
			// Every series is marked as percent, matching the value read from getPercentage.
			series.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_PERCENT);

			List<GenericRecord> recordList = new ArrayList<GenericRecord>(1);
			GenericRecord gRecord = new GenericRecord();
			gRecord.setY(val);
			// x counts records in data-model order (0 for the first, 1 for the second, and so on),
			// so each series sits at its own x position.
			gRecord.setX(x++);
			recordList.add(gRecord);
			series.setRecords(recordList);
			chartSeries.add(series);
		}

		GenericChartDataset dataset = new GenericChartDataset(chartSeries, chartConfiguration);
		List<Chart<ChartSeriesDataset>> reportChart = ChartFactory.createReportChartFromConfig(chartConfiguration,
				dataset);

		Chart<ChartSeriesDataset> chart = reportChart.get(0);
		ChartType.Dimension preferedReportSize = chartConfiguration.getChartType().getPreferedReportSize();

		String chartName = columnToSort.getHeaderText();
		if (chartName == null) {
			chartName = columnToSort.getAlternativeHeaderText();
		}

		// The portlet name label takes cell 1,1; the image is added to cell 1,2 once its size is
		// known.
		ReportLabelComponent label = new ReportLabelComponent(portlet.getName());
		ReportGridComponent grid = new ReportGridComponent(1, 2);
		grid.setItem(label, 1, 1, ReportAlign.left);

		// width and height are swapped for landscape reports
		int width = preferedReportSize.getWidth();
		int height = preferedReportSize.getHeight();
		if (portlet.getConfig().getReportConfig().getOrientation() == ReportDocumentOrientation.landscape) {
			int swap = width;
			width = height;
			height = swap;
		}

		grid.setItem(new ReportImageSection(chartName, chart.getImage(width, height, Chart.ImageType.png)), 1, 2,
				ReportAlign.center);
		return grid;
	}

}
