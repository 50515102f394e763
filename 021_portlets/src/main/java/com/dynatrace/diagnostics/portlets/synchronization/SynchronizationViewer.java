/*
 * Draws a pie chart from the synchronization records in the data model. Each updateChart call
 * makes sure the chart type is a pie chart, then adds up the per-record average exec, wait and
 * sync times over all records. It plots the three totals as single-point series in fixed colors,
 * in milliseconds, and then redraws the chart.
 */
package com.dynatrace.diagnostics.portlets.synchronization;

import com.dynatrace.diagnostics.core.analytics.SynchronizationRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericChartDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.diagnostics.AnalyticsPortletMetaMethodRecordSupportDataProvider;
import com.dynatrace.diagnostics.portlets.diagnostics.AnalyticsPortletMetaMethodRecordSupportViewerWithChart;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInterface;
import com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModelConfig;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SynchronizationViewer
		extends AnalyticsPortletMetaMethodRecordSupportViewerWithChart<SynchronizationRecord, 
		AnalyticsDataModelConfig<SynchronizationRecord>, 
		AnalyticsDataModel<SynchronizationRecord>, 
		AnalyticsPortletMetaMethodRecordSupportDataProvider<SynchronizationRecord, 
		AnalyticsDataModelConfig<SynchronizationRecord>, 
		AnalyticsDataModel<SynchronizationRecord>>>{

	/**
	 * <p>Constructor for SynchronizationViewer.</p>
	 *
	 * @param portletinterface a {@link com.dynatrace.diagnostics.sdk.dashboard.PortletInterface} object.
	 * @param viewercontrollerinterface a {@link com.dynatrace.diagnostics.sdk.dashboard.ViewerControllerInterface} object.
	 */
	public SynchronizationViewer(PortletInterface portletinterface, ViewerControllerInterface viewercontrollerinterface) {
		super(portletinterface, viewercontrollerinterface);
	}
	

	/**
	 * Sync is blue, wait is green and exec is red, given as RGB components from 0 to 255.
	 */
	public static final RgbColor COLOR_SYNC = new RgbColor(0,0,200);
	public static final RgbColor COLOR_WAIT = new RgbColor(0,200,0);
	public static final RgbColor COLOR_EXEC = new RgbColor(200,0,0);
	
	/** {@inheritDoc} */
	@Override
	protected void updateChart() {
		// Does nothing when there is no chart yet or the viewer is already disposed, so later
		// calls to getChart cannot hit a missing chart.
		if (getChart() == null || isDisposed()) {
			return;
		}
		
			ChartType chartType = getChart().getChartConfiguration().getChartType();
			// Both 2D and 3D pie charts are kept as they are; any other type is switched to a 2D
			// pie, because the data is three shares of one whole.
			if (ChartTypes.PIE_CHART != chartType && ChartTypes.PIE_CHART_3D != chartType) {
				getChartConfiguration().setChartType(ChartTypes.PIE_CHART);
			}		

			
			List<SynchronizationRecord> items = this.getDataProvider().getDataModel().getData();			

		
			double exec = 0;
			double wait = 0;
			double sync = 0;
			for (SynchronizationRecord rec : items) {
				// Math.max clamps negative averages to zero so they cannot shrink a total:
				// averages 5, -1 and 3 add up to 8, not 7. An empty list leaves all three totals
				// at zero.
				exec += Math.max(rec.getCounterExecTime().getAvg(), 0);
				wait += Math.max(rec.getCounterWaitTime().getAvg(),0);
				sync += Math.max(rec.getCounterSyncTime().getAvg(), 0);
			}
			
			List<GenericSeries> chartSeries = new ArrayList<GenericSeries>(items.size());

			
			DisplayableUnit unit = DisplayableUnits.DISPLAYABLE_UNIT_MS;


			
			// Each series holds one record whose Y value is the summed average, which makes it a
			// single pie slice.
			GenericSeries exec_series = new GenericSeries();
			GenericRecord exec_record = new GenericRecord();
			exec_record.setY(exec);
			exec_series.setRecords(Arrays.asList(exec_record));
			exec_series.setColor(COLOR_EXEC);
			exec_series.setTitle("Exec ");
			exec_series.setUnit(unit);
			
			GenericSeries w_series = new GenericSeries();
			GenericRecord w_record = new GenericRecord();
			w_record.setY(wait);
			w_series.setRecords(Arrays.asList(w_record));
			w_series.setColor(COLOR_WAIT);
			w_series.setTitle("Wait");
			w_series.setUnit(unit);
			
			GenericSeries s_series = new GenericSeries();
			GenericRecord s_record = new GenericRecord();
			s_record.setY(sync);
			s_series.setRecords(Arrays.asList(s_record));
			s_series.setColor(COLOR_SYNC);
			s_series.setTitle("Sync");
			s_series.setUnit(unit);
			
			
			// Slices are added in exec, wait, sync order.
			chartSeries.add(exec_series);
			chartSeries.add(w_series);
			chartSeries.add(s_series);
			
			// The dataset takes the chart's current configuration, and rechart redraws with the
			// new dataset.
			GenericChartDataset dataset = new GenericChartDataset(chartSeries, getChart().getChartConfiguration());
			getChart().setDataset(dataset);
			getChart().rechart();
			
			
		
	}

}
