/*
 * Builds SWT chart wrappers for a chart configuration and dataset, and later pushes fresh datasets
 * into wrappers that already exist. createChart yields one wrapper per sub-dataset when the
 * dataset's configuration asks for split charts, otherwise a single wrapper, each built around a
 * chart from ChartFactory. The private createChart picks the wrapper class from the SWT platform.
 * updateInternalDatasets matches new sub-datasets to existing wrappers by list position. The one
 * shared mutable state is the static suppressLog flag, which makes the platform-mode message
 * appear at most once per class load.
 */
package com.dynatrace.diagnostics.portlets.chart.charttypes;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.portlets.chart.core.Chart;
import com.dynatrace.diagnostics.portlets.chart.core.ChartConstants;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.dataset.IncidentChartDataset;
import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.ChartImageWrapper;
import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.ChartSWTAWTWrapper;
import com.dynatrace.diagnostics.portlets.chart.swt.wrapper.ChartWrapper;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/**
 * Factory which creates all needed wrapper for charts based on the running platform.<br/>
 * From {@link ChartFactory} chart will obtain by chart type. After that matching wrapper
 * based platform and chart will be created.
 */
public final class ChartWrapperFactory {
	
	private static final Logger log = Logger
			.getLogger(ChartWrapperFactory.class.getName());

	/**
	 * Both platform flags are read from SWT once, when the class loads.
	 */
	private static final boolean PLATFORM_CARBON = "carbon".equals(SWT.getPlatform());
	private static final boolean PLATFORM_GTK = "gtk".equals(SWT.getPlatform());
		
	/**
	 * Set to true by the first logOnce call that actually logs. No shown code resets it.
	 */
	private static boolean suppressLog = false;

	/**
	 * Creates a specific wrapper extending {@link ChartWrapper} . It
	 * will also create internal charts.
	 * 
	 * @param parent
	 *            {@link Composite}
	 * @param useDoubleBuffer
	 *            {@link boolean}
	 * @param dataset
	 *            {@link ChartSeriesDataset}
	 * @param config
	 *            {@link ChartConfiguration}
	 * @return {@link ChartWrapper<ChartSeriesDataset,
	 *         Chart<ChartSeriesDataset>>}
	 */
	public static List<ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>>>
			createChart(Composite parent, boolean useDoubleBuffer, ChartSeriesDataset dataset, ChartConfiguration config) {
		List<ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>>> charts = null;
		// Splitting is decided by the dataset's own configuration, not by the config argument. The
		// config argument is only read here for the sash weights.
		if (dataset.getConfig().isSplitCharts()) {// we have dual chart
			List<ChartSeriesDataset> datasetList = dataset.createSeriesDataset();
			charts = new ArrayList<ChartWrapper<ChartSeriesDataset,Chart<ChartSeriesDataset>>>(datasetList.size());
			for (ChartSeriesDataset seriesDataset: datasetList) {
				ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> seriesChart = 
						createChart(parent, useDoubleBuffer, seriesDataset.getConfig(), seriesDataset);
				charts.add(seriesChart);
			}
			// Saved weights are applied only to a SashForm whose current weight count equals their
			// length. For example, two sub charts with saved [30,70] are applied, but a saved
			// array of three values is ignored. SWT's setWeights rejects a length that does not
			// match the number of children.
			if (parent instanceof SashForm) {
				int[] subChartWeights = config.getSubChartWeights();
				SashForm sash = (SashForm)parent;
				if ((subChartWeights != null) && (subChartWeights.length == sash.getWeights().length )) {
					sash.setWeights(subChartWeights);
				}
			}
		} else { // no dual chart
			// Unlike the split branch, the single chart is built from the passed config rather
			// than from dataset.getConfig().
			ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> chart = createChart(parent, useDoubleBuffer, config, dataset);
			charts = new ArrayList<ChartWrapper<ChartSeriesDataset,Chart<ChartSeriesDataset>>>(1);
			charts.add(chart);
		}
		return charts;
	}
	
	/**
	 * Updates datasets from wrapper based on passed datasets.<br/>
	 * {@link IncidentChartDataset} is handled separately from measure based datasets.
	 * 
	 * @param dataset
	 *            {@link ChartSeriesDataset}
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void updateInternalDatasets(ChartSeriesDataset dataset, ChartConfiguration config, List<ChartWrapper> charts) {
		// Incident datasets are rebuilt per series here, while measure datasets rely on
		// createSeriesDataset.
		if (dataset instanceof IncidentChartDataset) {
			updateIncidentBasedChart(dataset, config, charts); 
		} else {
			updateMeasureBasedChart(dataset, config, charts); 
		} 
	}

	/**
	 * Updates incident based chart, including subcharts
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void updateIncidentBasedChart(ChartSeriesDataset dataset, ChartConfiguration config, List<ChartWrapper> charts) {
		// convert datasets without change to typed chart series
		List<ChartSeries> origChartSeries = dataset.getChartSeries();
		// These casts are unchecked, so the element type of each series is not verified at
		// runtime.
		List<ChartSeries<IncidentRecord>> doubleChartSeries = new ArrayList<ChartSeries<IncidentRecord>>();
		for (ChartSeries singleChartSeries :origChartSeries) {
			doubleChartSeries.add((ChartSeries<IncidentRecord>)singleChartSeries);
		}
		LocationIndependentTimeframe timeframe = dataset.getTimeframe();
		long timeStamp = dataset.getServerTimeStamp();
		SelectionAware selectionAware = dataset.getSelectionAware();
		// This copy holds all series and the selection handling. It becomes the parent of every
		// per-series dataset built below.
		IncidentChartDataset datasetCopy = new IncidentChartDataset(doubleChartSeries, config, timeframe,timeStamp);
		datasetCopy.setSelectionAware(selectionAware); 
		// Without split charts, nothing is updated for incident charts.
		if (config.isSplitCharts()) {
			//we have more than one sub charts
			int idx = 0;
			// idx counts every series, including hidden ones. So wrapper i always receives series
			// i, and the wrapper for a hidden series keeps its old dataset.
			for (ChartSeries<IncidentRecord> series: doubleChartSeries) {
				UUID pcid = series.getSource().getParentConfigurationId();
				ChartSourceConfiguration chartSourceConfiguration = DatasetUtils.getChartSourceConfiguration(config ,pcid);
				if ((chartSourceConfiguration != null) && (chartSourceConfiguration.isVisible())) { 
					ChartConfiguration seriesConfig = new ChartConfiguration();
					seriesConfig.copyStateFrom(config);

					ChartSourceConfiguration seriesSourceConfig = new ChartSourceConfiguration();
					seriesSourceConfig.copyStateFrom(chartSourceConfiguration);
					// create chart configuration
					seriesConfig.getChartSourceConfigurations().clear();
					seriesConfig.getChartSourceConfigurations().add(seriesSourceConfig);
					// create dataset
					List<ChartSeries<IncidentRecord>> seriesData = Arrays.asList(series);
					IncidentChartDataset seriesDataset = new IncidentChartDataset(datasetCopy, 
							seriesData, seriesConfig, timeframe, timeStamp);
					seriesDataset.setSelectionAware(datasetCopy.getSelectionAware());					
				
					//set subchart dataset
					if(charts.size() > idx) {
						charts.get(idx).setDataset(seriesDataset);
						charts.get(idx).setChartConfiguration(seriesConfig);
					}
				}
				idx++;
			}
		}
	}
		
	/**
	 * Updates measure based chart, including subcharts
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void updateMeasureBasedChart(ChartSeriesDataset dataset, ChartConfiguration config, 
			List<ChartWrapper> charts) {
		if (config.isSplitCharts()) {
			List<ChartSeriesDataset> subDatasets = dataset.createSeriesDataset();
			// On a count mismatch nothing is updated. For example, with 3 wrappers and 2
			// sub-datasets, all wrappers keep their previous data.
			if (charts.size() == subDatasets.size()) {//we have the same number of sub datasets and charts
				for (int i = 0; i< charts.size(); i++) {
					ChartWrapper chartWrapper = charts.get(i);
					ChartSeriesDataset subDataset = subDatasets.get(i);
					chartWrapper.setDataset(subDataset);
					chartWrapper.setChartConfiguration(subDataset.getConfig());
				}
			}
		} 
	}
		
	/**
	 * Logs only the first message passed
	 */
	private static void logOnce(String message) {
		// The flag is set only when INFO is loggable. If INFO is disabled, the flag stays false,
		// so a later call can still log once the level allows it.
		if (!suppressLog && log.isLoggable(Level.INFO)) {
			suppressLog = true;
			log.log(Level.INFO, message);
		}
	}
	
	/**
	 * Intermediate method, does work without checks
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> createChart(Composite parent, boolean useDoubleBuffer, 
			ChartConfiguration seriesConfig, ChartSeriesDataset seriesDataset) {
		Chart<ChartSeriesDataset> chart = ChartFactory.createChartFromConfig(seriesConfig);
		ChartWrapper<ChartSeriesDataset, Chart<ChartSeriesDataset>> wrapper = null; 
		// Carbon, GTK or the forced compatibility constant select the image-based wrapper, which
		// gets SWT.DOUBLE_BUFFERED as its style when double buffering is requested. All other
		// platforms get the SWT/AWT bridged wrapper with style 0.
		if ( (PLATFORM_CARBON || PLATFORM_GTK || ChartConstants.FORCE_COMPATIBILITY_MODE ) )  {
			logOnce("Running in compatibility mode [" + SWT.getPlatform() + "]");
			 int flag = useDoubleBuffer ? SWT.DOUBLE_BUFFERED : 0; 
			 wrapper = new ChartImageWrapper<>(parent, flag, chart);
		} else {
			logOnce("Running in bridged mode [" + SWT.getPlatform() + "]");
			wrapper =  new ChartSWTAWTWrapper<>(parent, 0, chart);
		}
		// Double buffering is also set on the wrapper on both paths, beyond the style bit the
		// image wrapper received.
		wrapper.setDoubleBuffering(useDoubleBuffer);
		// The wrapper is initialised only after construction, with this series' dataset and
		// configuration.
		wrapper.init(seriesDataset, seriesConfig, seriesDataset);
		return wrapper;
	}
}
