/*
 * Splits one chart dataset into several sub-datasets, using a per-series key that subclasses
 * supply through getGroupingCriterion. createSubDataset buckets the parent's series by that key.
 * Each bucket gets a cloned chart configuration that lists only the bucket's source configurations
 * and uses the key as its x-axis title. The bucket's series are ordered by configuration position,
 * and the datasets are then ordered through sortDatasets. Subclasses can override sortSeries,
 * sortDatasets or the comparator getters to change the ordering, and can use the static
 * getIdentifier string as a comparison key.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset.splitter;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfigurationContainer;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DisplaySourceInfo;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.util.KeyValuePair;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.util.Collection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public abstract class AbstractSplitDatasetStrategy implements SplitDatasetStrategy {

	/**
	 * Stateless comparators shared by all instances; subclasses reach them through the protected
	 * getters below.
	 */
	private static final SeriesSorter SERIES_SORTER = new SeriesSorter();
	private static final DatasetSorter DATASET_SORTER = new DatasetSorter();

	protected Comparator<ChartSeries<Double>> getSeriesSorter() {
		return SERIES_SORTER;
	}

	protected Comparator<ChartSeriesDataset> getDatasetSorter() {
		return DATASET_SORTER;
	}

	/**
	 * Orders datasets by their configuration's x-axis title, which createSubDataset sets to the
	 * grouping key.
	 */
	private static final class DatasetSorter implements Comparator<ChartSeriesDataset> {

		@Override
		public int compare(ChartSeriesDataset o1, ChartSeriesDataset o2) {
			String xAxisTitle = o1.getConfig().getXAxisTitle();
			String xAxisTitle2 = o2.getConfig().getXAxisTitle();
			return CompareUtils.compareString(xAxisTitle, xAxisTitle2);
		}

	}

	/**
	 * Orders series by getIdentifier of their source; each source must be a MeasureChartSource or
	 * the cast throws ClassCastException.
	 */
	private static final class SeriesSorter implements Comparator<ChartSeries<Double>> {

		@Override
		public int compare(ChartSeries<Double> o1, ChartSeries<Double> o2) {

			String idx1 = getIdentifier((MeasureChartSource) o1.getSource());
			String idx2 = getIdentifier((MeasureChartSource) o2.getSource());

			return idx1.compareTo(idx2);
		}

	}

	/**
	 * Builds a comparison key by concatenating name, agent, host and color string with no
	 * separator, and skips agent or host when it is absent. Monitor measures read host and agent
	 * from the monitor fields, all others from the agent fields. Example: name CPU, agent web1 and
	 * host srv give CPUweb1srv followed by the color string; with no agent the result is CPUsrv
	 * plus the color string.
	 */
	protected static String getIdentifier(MeasureChartSource source) {

		DisplaySourceInfo sourceInfo = source.getDisplayAgentInfo();
		StringBuilder sb = new StringBuilder();

		String name = source.getName();
		String color = source.getRgbColor().asString();
		String host;
		String agent;

		if (MeasureType.MonitorMeasure == source.getMeasureType()) {
			host = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorHost);
			agent = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.MonitorDetails);
		} else {
			host = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost);
			agent = sourceInfo.getSourceInfo(DisplaySourceInfo.SourceInfo.AgentName);
		}

		sb.append(name);
		if (agent != null) {
			sb.append(agent);
		}
		if (host != null) {
			sb.append(host);
		}
		sb.append(color);

		return sb.toString();
	}

	@Override
	public List<ChartSeriesDataset> createSubDataset(ChartSeriesDataset parent) {

		List<ChartSeries<Double>> series = parent.getDoubleChartSeries();
		ChartConfiguration config = parent.getConfig();
		long timestamp = parent.getServerTimeStamp();
		LocationIndependentTimeframe timeframe = parent.getTimeframe();
		SelectionAware selectionAware = parent.getSelectionAware();

		// Pairs each series with its source configuration under the grouping key. A series whose
		// key is null, or whose parent configuration id is not found by getById, is left out of
		// every sub-dataset.
		MultiMap<String, KeyValuePair<ChartSeries<Double>, ChartSourceConfiguration>> map = MultiMap.createDefaultHashSetMultiMap();

		for (ChartSeries<Double> singleSeries : series) {
			MeasureChartSource source = (MeasureChartSource) singleSeries.getSource();
			String grouping = getGroupingCriterion(singleSeries);
			if (grouping != null) {
				ChartSourceConfiguration configuration = config.getById(source.getParentConfigurationId());
				if (configuration != null) {
					map.put(grouping, new KeyValuePair<ChartSeries<Double>, ChartSourceConfiguration>(singleSeries, configuration));
				}
			}
		}

		List<ChartSeriesDataset> datasets = new ArrayList<ChartSeriesDataset>(map.size());

		Set<Map.Entry<String, Collection<KeyValuePair<ChartSeries<Double>, ChartSourceConfiguration>>>> entrySet = map.entrySet();
		for (Map.Entry<String, Collection<KeyValuePair<ChartSeries<Double>, ChartSourceConfiguration>>> entry : entrySet) {

			String key = entry.getKey();
			// Cloned and then emptied so each sub-dataset keeps the parent's settings but lists
			// only the source configurations of its own series.
			ChartConfiguration subSeriesConfig = config.clone();

			ChartSourceConfigurationContainer chartSourceConfigurations = subSeriesConfig.getChartSourceConfigurations();
			chartSourceConfigurations.clear();

			Collection<KeyValuePair<ChartSeries<Double>, ChartSourceConfiguration>> value = entry.getValue();

			List<ChartSeries<Double>> subSeriesList = new ArrayList<ChartSeries<Double>>(value.size());

			for (KeyValuePair<ChartSeries<Double>, ChartSourceConfiguration> pair : value) {
				// Configurations and series are added in the same loop, so both follow the group's
				// iteration order until the series are sorted below.
				chartSourceConfigurations.add(pair.getValue().clone());
				subSeriesList.add(pair.getKey());
			}

			// Sorted against the parent's config, which holds the positions the comparator looks
			// up by UUID.
			sortSeries(config, subSeriesList);

			// The key doubles as the title, and the default dataset sorter compares titles.
			subSeriesConfig.setXAxisTitle(key);

			ChartSeriesDataset subSeriesDataset = new ChartSeriesDataset(parent, subSeriesList, subSeriesConfig, timeframe, timestamp);
			subSeriesDataset.setSelectionAware(selectionAware);

			datasets.add(subSeriesDataset);
		}

		sortDatasets(config, datasets);

		// If no series produced both a key and a configuration, the caller still gets one dataset
		// that holds every series with the original config.
		if (datasets.isEmpty()) {
			datasets.add(new ChartSeriesDataset(series, config, timeframe, timestamp));
		}

		return datasets;
	}

	/**
	 * Orders series by the position of their source configuration, or by the parent
	 * configuration's position when it has a parent, so the children of one parent share that
	 * parent's slot. Example: a child at position 5 under a parent at position 1 sorts before a
	 * top-level configuration at position 2.
	 */
	protected void sortSeries(ChartConfiguration config, List<ChartSeries<Double>> subSeriesList) {

		final Map<UUID, ChartSourceConfiguration> uuidMap = new HashMap<UUID, ChartSourceConfiguration>(config.getChartSourceConfigurations().size());
		for (ChartSourceConfiguration sourceConfig : config.getChartSourceConfigurations()) {
			uuidMap.put(sourceConfig.getUuid(), sourceConfig);
		}

		Collections.sort(subSeriesList, new Comparator<ChartSeries<Double>>() {

			@Override
			public int compare(ChartSeries<Double> o1, ChartSeries<Double> o2) {

				ChartSourceConfiguration chartSourceConfiguration = uuidMap.get(o1.getSource().getParentConfigurationId());
				ChartSourceConfiguration chartSourceConfiguration2 = uuidMap.get(o2.getSource().getParentConfigurationId());

				int pos = chartSourceConfiguration.getPosition();

				if (chartSourceConfiguration.getParent() != null) {
					pos = chartSourceConfiguration.getParent().getPosition();
				}

				int pos2 = chartSourceConfiguration2.getPosition();

				if (chartSourceConfiguration2.getParent() != null) {
					pos2 = chartSourceConfiguration2.getParent().getPosition();
				}

				return CompareUtils.compareInt(pos, pos2);
			}
		});
	}

	protected void sortDatasets(ChartConfiguration config, List<ChartSeriesDataset> datasets) {
		Collections.sort(datasets, getDatasetSorter());
	}

	/**
	 * Returns the key that decides which sub-dataset a series joins; series with equal keys share
	 * a dataset, and a null key drops the series from the split.
	 */
	protected abstract String getGroupingCriterion(ChartSeries<Double> series);

}
