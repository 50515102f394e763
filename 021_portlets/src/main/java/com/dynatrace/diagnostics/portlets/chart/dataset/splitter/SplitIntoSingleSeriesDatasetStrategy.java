/*
 * Splits a chart into one sub-dataset per source configuration by grouping series on their parent
 * configuration id, and clears every resulting x-axis title. Datasets are ordered by configuration
 * position, with a tie-break that puts non-dynamic configurations first. That ordering runs inside
 * the base class's createSubDataset, before the titles are cleared.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset.splitter;

import com.dynatrace.diagnostics.portlets.chart.dataset.ChartSeriesDataset;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfigurationContainer;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.util.Collection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class SplitIntoSingleSeriesDatasetStrategy extends AbstractSplitDatasetStrategy {

	/**
	 * Within one position, non-dynamic configurations sort before dynamic ones, two non-dynamic
	 * ones compare equal, and two dynamic ones compare by getIdentifier of their chart source.
	 * Each dataset needs at least one source configuration, which sortDatasets ensures by skipping
	 * datasets that have none.
	 */
	private final Comparator<ChartSeriesDataset> DATASET_COMPARATOR = new Comparator<ChartSeriesDataset>() {

		@Override
		public int compare(ChartSeriesDataset o1, ChartSeriesDataset o2) {

			ChartSourceConfigurationContainer chartSourceConfigurations = o1.getConfig().getChartSourceConfigurations();
			ChartSourceConfigurationContainer chartSourceConfigurations2 = o2.getConfig().getChartSourceConfigurations();

			ChartSourceConfiguration chartSourceConfiguration = chartSourceConfigurations.get(0);
			ChartSourceConfiguration chartSourceConfiguration2 = chartSourceConfigurations2.get(0);

			if (!chartSourceConfiguration.isDynamic()) {
				return chartSourceConfiguration2.isDynamic() ? -1 : 0;
			}

			if (!chartSourceConfiguration2.isDynamic()) {
				return 1;
			}
			
			return CompareUtils.compareString(getIdentifier((MeasureChartSource)chartSourceConfiguration.getChartSource()), getIdentifier((MeasureChartSource)chartSourceConfiguration2.getChartSource()));
		}
	};

	@Override
	public List<ChartSeriesDataset> createSubDataset(ChartSeriesDataset parent) {

		List<ChartSeriesDataset> list = super.createSubDataset(parent);

		// overwrite the title!
		for (ChartSeriesDataset chartSeriesDataset : list) {
			// The base class set the title to the grouping key, which here is only the
			// configuration id string.
			chartSeriesDataset.getConfig().setXAxisTitle("");
		}

		return list;
	}

	@Override
	protected String getGroupingCriterion(ChartSeries<Double> series) {
		// All series from one source configuration share this id, so each configuration gets its
		// own dataset.
		return series.getSource().getParentConfigurationId().toString();
	}

	@Override
	protected void sortDatasets(ChartConfiguration chartConfiguration, List<ChartSeriesDataset> datasets) {

		// Buckets datasets by the position of their first source configuration, or by its parent's
		// position when it has a parent. Example: a dataset under a parent at position 1 comes
		// before a top-level dataset at position 3.
		MultiMap<Integer, ChartSeriesDataset> multimap = MultiMap.createDefaultHashSetMultiMap();

		for (ChartSeriesDataset chartSeriesDataset : datasets) {

			ChartSourceConfigurationContainer chartSourceConfigurations = chartSeriesDataset.getConfig().getChartSourceConfigurations();

			// Datasets without source configurations get no bucket, so they are not re-added after
			// the clear below.
			if (chartSourceConfigurations.isEmpty()) {
				continue;
			}

			ChartSourceConfiguration chartSourceConfiguration = chartSourceConfigurations.get(0);

			if (chartSourceConfiguration.getParent() == null) {
				multimap.put(chartSourceConfiguration.getPosition(), chartSeriesDataset);
			} else {
				multimap.put(chartSourceConfiguration.getParent().getPosition(), chartSeriesDataset);
			}

		}
		datasets.clear();

		List<Integer> sortedKeys = new ArrayList<Integer>(multimap.keySet());
		Collections.sort(sortedKeys);

		for (Integer integer : sortedKeys) {
			Collection<ChartSeriesDataset> values = multimap.get(integer);
			List<ChartSeriesDataset> datasetList = new ArrayList<ChartSeriesDataset>(values);
			Collections.sort(datasetList, DATASET_COMPARATOR);
			datasets.addAll(datasetList);
		}
	}
}
