/*
 * Builds the report component for the synchronization portlet, choosing table, chart or both from
 * the sash display option the same way the analytics reporter does. The chart path sums the exec,
 * wait and sync time averages over all synchronization records. It draws them as three pie slices
 * in milliseconds, using colors from SynchronizationViewer. The chart type comes from the
 * portlet's own chart configuration, forced to a pie, and the PNG is sized from that type's
 * preferred report size.
 */
package com.dynatrace.diagnostics.portlets.diagnostics;

import com.dynatrace.diagnostics.core.analytics.SynchronizationRecord;
import com.dynatrace.diagnostics.portlets.chart.charttypes.ChartFactory;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.synchronization.SynchronizationViewer;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.SashSettingsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportDocumentOrientation;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportGridComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom.ReportImageSection;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jfree.util.Log;

public class SynchronizationPortletReporterWithChart extends AnalyticsPortletReporter {

	@Override
	public ReportLayoutComponentInterface createPortletReportComponent(PortletInterface portlet) {
		@SuppressWarnings("rawtypes")
		AnalyticsPortletConfig config = (AnalyticsPortletConfig) portlet.getConfig();
		SashSettingsConfig.DisplayOption displayOption = config.getSashConfig().getDisplayOption();

		// CHART and TABLE return directly. CHART_AND_TABLE and any unexpected option fall through
		// to the combined grid, and only the unexpected options are logged.
		switch (displayOption) {
			case CHART: {
				return createPortletReportChart(portlet);
			}
			case TABLE: {
				return super.createPortletReportComponent(portlet);
			}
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

		// Combined layout: the table goes in cell 1,1 and the chart in cell 1,2, and the chart
		// section always carries its own label with the portlet name.
		ReportGridComponent grid = new ReportGridComponent(1, 2);

		grid.setItem(super.createPortletReportComponent(portlet), 1, 1, ReportAlign.center);
		grid.setItem(createPortletReportChart(portlet), 1, 2, ReportAlign.center);

		return grid;
	}

	private  ReportLayoutComponentInterface createPortletReportChart(PortletInterface portlet) {
		@SuppressWarnings("rawtypes")
		AnalyticsPortletConfig config = (AnalyticsPortletConfig) portlet.getConfig();
		// The chart type is read from the portlet's configuration. Any type other than a 2D or 3D
		// pie is replaced with PIE_CHART on that configuration object before rendering.
		ChartConfiguration chartConfiguration = config.getChartConfiguration();

		ChartType currentChartType = chartConfiguration.getChartType();
		if (ChartTypes.PIE_CHART != currentChartType && ChartTypes.PIE_CHART_3D != currentChartType) {
			chartConfiguration.setChartType(ChartTypes.PIE_CHART);
		}

		List<SynchronizationRecord> items = (List<SynchronizationRecord>) portlet.getDataProvider().getDataModel().getData();

		// Negative averages are clamped to 0 before adding, so a record with averages exec 5, wait
		// -1 and sync 2 adds 5, 0 and 2. With no records all three totals stay 0.0.
		double exec = 0.0;
		double wait = 0.0;
		double sync = 0.0;
		for (SynchronizationRecord record : items) {
			exec += Math.max(record.getCounterExecTime().getAvg(), 0.0);
			wait += Math.max(record.getCounterWaitTime().getAvg(), 0.0);
			sync += Math.max(record.getCounterSyncTime().getAvg(), 0.0);
		}

		List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(items.size());
		// All three slices share the millisecond unit.
		DisplayableUnit unit = DisplayableUnits.DISPLAYABLE_UNIT_MS;

		// Each total becomes a one-point series, so the pie has exactly three slices: exec, wait
		// and sync, in that order.
		GenericSeries execSeries = new GenericSeries();
		GenericRecord execRecord = new GenericRecord();
		execRecord.setY(exec);
		execSeries.setRecords(Arrays.asList(execRecord));
		execSeries.setColor(SynchronizationViewer.COLOR_EXEC);
		execSeries.setTitle("Exec ");
		execSeries.setUnit(unit);

		GenericSeries waitSeries = new GenericSeries();
		GenericRecord waitRecord = new GenericRecord();
		waitRecord.setY(wait);
		waitSeries.setRecords(Arrays.asList(waitRecord));
		waitSeries.setColor(SynchronizationViewer.COLOR_WAIT);
		waitSeries.setTitle("Wait");
		waitSeries.setUnit(unit);

		GenericSeries syncSeries = new GenericSeries();
		GenericRecord syncRecord = new GenericRecord();
		syncRecord.setY(sync);
		syncSeries.setRecords(Arrays.asList(syncRecord));
		syncSeries.setColor(SynchronizationViewer.COLOR_SYNC);
		syncSeries.setTitle("Sync");
		syncSeries.setUnit(unit);

		chartSeries.add(execSeries);
		chartSeries.add(waitSeries);
		chartSeries.add(syncSeries);

		GenericChartDataset dataset = new GenericChartDataset(chartSeries, chartConfiguration);
		List<Chart<ChartSeriesDataset>> reportChart = ChartFactory.createReportChartFromConfig(chartConfiguration,
				dataset);

		Chart<ChartSeriesDataset> chart = reportChart.get(0);
		ChartType.Dimension preferedReportSize = chartConfiguration.getChartType().getPreferedReportSize();

		// The image section carries an empty caption; the portlet name appears only in the label
		// cell.
		String chartName = "";

		ReportLabelComponent label = new ReportLabelComponent(portlet.getName());
		ReportGridComponent grid = new ReportGridComponent(1, 2);
		grid.setItem(label, 1, 1, ReportAlign.left);

		// width and height are swapped for landscape reports
		int width = preferedReportSize.getWidth();
		int height = preferedReportSize.getHeight();
		// Example: with a landscape orientation, a preferred size of 600 by 400 is rendered as 400
		// by 600.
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
