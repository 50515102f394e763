/*
 * Turns a list of incident series into a traffic-light chart dataset. The constructor walks the
 * series once and fills parallel per-index lists of labelled keys, overall states and current
 * states, plus a map of pending open incidents, so every lookup by series index reads precomputed
 * values. Out-of-range indexes yield nodata, ok or null instead of failing, except for key
 * lookups. createSeriesDataset rebuilds a copy and, when splitting is enabled, one child dataset
 * per visible source whose parent is that copy.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants.Severity;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateComparator;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource.ChartSourceState;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultIncidentRuleChartSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IncidentChartDataset extends ChartSeriesDataset {

	/**
	 * One key per series, in series order; index i here matches index i in both state lists, the
	 * pending map and chartSeries.
	 */
	private List<SourceKey> keys;

	private ChartConfiguration config;

	private List<ChartSeries<IncidentRecord>> chartSeries;

	private List<ThresholdState> seriesOveralThresholdStateList;
	
	private List<ThresholdState> seriesLastThresholdStateList;

	/**
	 * Maps a series index to the first open incident found in that series; series without an open
	 * incident have no entry.
	 */
	private Map<Integer, IncidentRecord> pendingMap;

	private LocationIndependentTimeframe timeframe;

	private long startTime;

	private long endTime;

	public IncidentChartDataset(List<ChartSeries<IncidentRecord>> chartSeries, ChartConfiguration config, LocationIndependentTimeframe timeframe, long serverTimeStamp) {
		super();
		this.config = config;

		// The passed configuration object itself is switched to the incident traffic-light type,
		// so the caller's config changes too.
		if (!ChartTypes.INCIDENT_TRAFFIC_LIGHT_CHART.equals(this.config.getChartType())) {
			config.setChartType(ChartTypes.INCIDENT_TRAFFIC_LIGHT_CHART);
		}

		this.chartSeries = chartSeries;
		this.keys = new ArrayList<SourceKey>(chartSeries.size());
		this.seriesOveralThresholdStateList = new ArrayList<ThresholdState>(chartSeries.size());
		this.seriesLastThresholdStateList = new ArrayList<ThresholdState>(chartSeries.size());

		this.pendingMap = new HashMap<Integer, IncidentRecord>();

		this.timeframe = timeframe;
		this.startTime = timeframe.getStartTime(serverTimeStamp);
		this.endTime = timeframe.getEndTime(serverTimeStamp);

		int counter = 0;
		for (ChartSeries<IncidentRecord> series : chartSeries) {

			ChartSourceState chartSourceState = series.getSource().getState();
			// Removed and error sources get a " (removed)" suffix and removedAndDb sources get "
			// (Repository)"; for example a source named Rule A in error state is labelled "Rule A
			// (removed)".
			boolean removed = ChartSourceState.removed == chartSourceState || ChartSourceState.error == chartSourceState;
			boolean db = (ChartSourceState.removedAndDb == chartSourceState);
			StringBuilder sb = new StringBuilder();
			sb.append(series.getSource().getName());
			if (removed) {
				sb.append(" (").append("removed").append(")");
			} else if (db) {
				sb.append(" (").append("Repository").append(")");
			}

			final String name = sb.toString();
			final ChartSourceConfiguration sourceConfig = config.getById(series.getSource().getParentConfigurationId());

			// Anonymous key whose name and toString are the decorated label; DatasetGraphicsUtils
			// sizes labels from toString.
			SourceKey key = new SourceKey() {
				@Override
				public ChartSourceConfiguration getChartSourceConfiguration() {
					return sourceConfig;
				}

				@Override
				public String getName() {
					return name;
				}

				@Override
				public String toString() {
					return name;
				}
			};
			keys.add(key);
			
			ThresholdState state = evalState(series);
			this.seriesOveralThresholdStateList.add(state);
			
			// The current state is derived from the overall state just computed, so evalState must
			// run first.
			ThresholdState lastThresholdState = evalCurrentState(series, state);			
			this.seriesLastThresholdStateList.add(lastThresholdState);
			
			IncidentRecord pendingRecord = getPendingIncident(series);
			if (pendingRecord != null) {
				pendingMap.put(counter, pendingRecord);
			}
			
			counter++;
		}

		setMeasureBased(false);
	}

	@Override
	public LocationIndependentTimeframe getTimeframe() {
		return timeframe;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	/**
	 * Scans records in order and returns the first open incident, or null when all incidents are
	 * closed or there are no records.
	 */
	private IncidentRecord getPendingIncident(ChartSeries<IncidentRecord> series) {
		List<ChartRecord<IncidentRecord>> all = series.getRecords().getAll();
		for (ChartRecord<IncidentRecord> chartRecord : all) {
			if (chartRecord.getY().isOpen())
				return chartRecord.getY();
		}
		return null;
	}

	public boolean hasPendingIncidents(int series) {
		return pendingMap.containsKey(series);
	}

	public IncidentRecord getPendingIncident(int series) {
		return pendingMap.get(series);
	}

	/**
	 * Keeps the overall state while any incident is still open; for example a series whose only
	 * incident is a closed severe one has overall state severe but current state ok.
	 */
	private ThresholdState evalCurrentState(ChartSeries<IncidentRecord> series, ThresholdState state) {
		ChartRecordSequence<IncidentRecord> records = series.getRecords();
		List<ChartRecord<IncidentRecord>> all = records.getAll();
		for (ChartRecord<IncidentRecord> chartRecord : all) {
			if (chartRecord.getY().isOpen())
				return state;				
		}
		// No open incidents found - signal OK
		return ThresholdState.ok;
	}

	/**
	 * Runs the full per-series processing first, then links the parent, so label sizing through
	 * getParent uses the parent's keys across all its series.
	 */
	public IncidentChartDataset(IncidentChartDataset parent, List<ChartSeries<IncidentRecord>> chartSeries, ChartConfiguration config, LocationIndependentTimeframe timeframe, long serverTimeStamp) {
		this(chartSeries, config, timeframe, serverTimeStamp);
		setParent(parent);

	}

	/**
	 * Starts at ok and replaces the state whenever the comparator orders the current state after a
	 * record's state, so the result is the smallest state by that comparator among ok and all
	 * record severities; a series with no records stays ok.
	 */
	private ThresholdState evalState(ChartSeries<IncidentRecord> series) {
		ThresholdState state = ThresholdState.ok;
		ThresholdStateComparator cmp = new ThresholdStateComparator();
		List<ChartRecord<IncidentRecord>> all = series.getRecords().getAll();
		for (ChartRecord<IncidentRecord> chartRecord : all) {
			IncidentRecord incidentRecord = chartRecord.getY();
			Severity severity = incidentRecord.getSeverity();

			ThresholdState recordState = getThresholdStateForSeverity(severity);
			if (cmp.compare(state, recordState) > 0) {
				state = recordState;
			}
		}

		return state;
	}

	/**
	 * Any severity other than informational, warning and severe maps to ok.
	 */
	private ThresholdState getThresholdStateForSeverity(Severity severity) {
		switch (severity) {
		case informational:
			return ThresholdState.informational;
		case warning:
			return ThresholdState.warning;
		case severe:
			return ThresholdState.severe;
		default:
			return ThresholdState.ok;
		}
	}

	@Override
	public List<ChartSeries> getChartSeries() {
		// A fresh list on each call, so callers can add or remove entries without touching this
		// dataset's series; the series objects themselves are shared.
		List<ChartSeries> list = new ArrayList<ChartSeries>();
		list.addAll(chartSeries);
		return list;
	}

	@Override
	public ChartConfiguration getConfig() {
		return config;
	}

	public RuleConfigReference getRuleReference(int series) {
		if (chartSeries.size() > series) {
			ChartSeries<IncidentRecord> incidentSeries = chartSeries.get(series);
			// The cast throws if the source is any other kind of chart source; out-of-range
			// indexes return null instead.
			DefaultIncidentRuleChartSource source = (DefaultIncidentRuleChartSource) incidentSeries.getSource();
			return source.getRuleConfigReference();
		}
		return null;
	}

	@Override
	public ThresholdState getThresholdState(int series) {
		// Indexes beyond the series count report nodata instead of throwing.
		if (seriesOveralThresholdStateList.size() > series) {
			return seriesOveralThresholdStateList.get(series);
		}
		return ThresholdState.nodata;
	}
	
	public ThresholdState getLastThresholdState(int series) {
		if (seriesLastThresholdStateList.size() > series) {
			return seriesLastThresholdStateList.get(series);
		}
		return ThresholdState.nodata;
	}

	public ChartSourceState getChartSourceState(int series) {
		ChartSourceState state = ChartSourceState.ok;
		// Indexes beyond the series count report ok.
		if (chartSeries.size() > series) {
			state = chartSeries.get(series).getSource().getState();
		}
		return state;
	}

	@Override
	public Comparable<?> getKey(int index) {
		return keys.get(index);
	}

	@Override
	public List<?> getKeys() {
		return keys;
	}

	@Override
	public SourceKey getSourceKey(int index) {
		return keys.get(index);
	}

	/**
	 * Always use parent {@link IncidentChartDataset} as input into this method if you are splitting the dataset
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public List<ChartSeriesDataset> createSeriesDataset() {
		// Timeframe, server timestamp and selection are carried over so each new dataset computes
		// the same start and end times as this one.
		List<ChartSeries> origChartSeries = getChartSeries();
		
		//create a copy of the series for each new dataset to create
		List<ChartSeries<IncidentRecord>> incidentChartSeries = new ArrayList<ChartSeries<IncidentRecord>>();
		for (ChartSeries singleChartSeries : origChartSeries) {
			incidentChartSeries.add(singleChartSeries);
		}
		
		// we need to propagate timeframe and serverTimestamp through
		LocationIndependentTimeframe timeframe = getTimeframe();
		long timeStamp = getServerTimeStamp();
		SelectionAware selectionAware = getSelectionAware();

		// The copy shares this dataset's config object and is the parent of every split dataset
		// built below.
		IncidentChartDataset datasetCopy = new IncidentChartDataset(incidentChartSeries, config, timeframe, timeStamp);
		datasetCopy.setSelectionAware(selectionAware);

		List<ChartSeriesDataset> list = new ArrayList<ChartSeriesDataset>(0);
		// if splitting is turned off, return dataset copy with current timeframe always
		if (!config.isSplitCharts()) {
			list.add(datasetCopy);
		} else {

			for (ChartSeries<IncidentRecord> series : incidentChartSeries) {

				UUID pcid = series.getSource().getParentConfigurationId();
				ChartSourceConfiguration chartSourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, pcid);

				// Series whose source has no configuration or is hidden get no dataset of their
				// own.
				if (chartSourceConfiguration != null && chartSourceConfiguration.isVisible()) {
					// create new datasetconfig and propagate the configuration only for this one series
					ChartConfiguration seriesConfig = new ChartConfiguration();
					seriesConfig.copyStateFrom(config);
					ChartSourceConfiguration seriesSourceConfig = new ChartSourceConfiguration();
					seriesSourceConfig.copyStateFrom(chartSourceConfiguration);
					seriesConfig.getChartSourceConfigurations().clear();
					seriesConfig.getChartSourceConfigurations().add(seriesSourceConfig);
					List<ChartSeries<IncidentRecord>> seriesData = Arrays.asList(series);
					IncidentChartDataset seriesDataset = new IncidentChartDataset(datasetCopy, seriesData, seriesConfig, timeframe, timeStamp);
					seriesDataset.setSelectionAware(datasetCopy.getSelectionAware());
					list.add(seriesDataset);
				}
			}
			// When no source is visible, fall back to the unsplit copy so the returned list is
			// never empty.
			if (list.isEmpty()) {
				list.add(datasetCopy);
			}
		}

		return list;
	}
}
