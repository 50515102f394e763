/*
 * Builds a JFreeChart pie dataset with one slice per chart series. The constructor rejects null
 * input and then, in series order, stores a SourceKey key and one value aggregated over the
 * timeframe in two parallel lists. Lookups by key go through the key's list position, so keys and
 * values must stay aligned.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.general.PieDataset;

public class PieChartDataset extends ChartDataset implements PieDataset {
	
	private List<Comparable> keys;
	private List<Double> values;
	
	public PieChartDataset(List<ChartSeries<Double>> chartSeries, ChartConfiguration config, LocationIndependentTimeframe timeframe, long timestamp) {
		// All three arguments are checked before any of them is used, so a partly built dataset
		// never exists.
		if (chartSeries == null || timeframe == null || config == null) {
			throw new IllegalArgumentException("Chart series, configuration or timeframe is null.");
		}
		keys = new ArrayList<Comparable>(chartSeries.size());
		values = new ArrayList<Double>(chartSeries.size());
		
		ChartResolution resolution = DatasetUtils.getResolution(config, timeframe);
		
		int idx = 0;
		for (ChartSeries<Double> series : chartSeries) {
			// The cast expects each series source to be a MeasureChartSource.
			MeasureChartSource source = (MeasureChartSource)series.getSource();
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, 
					source.getParentConfigurationId());
			SourceKey sourceKey = new SourceKey(series, sourceConfiguration, config, source,
					resolution, idx);
			keys.add(sourceKey);
			
			// The slice size is the series reduced by its source's aggregation type over the
			// timeframe at the given timestamp.
			double val = DatasetUtils.getValueForAggregationType(source.getAggregationType(), series,
					timeframe, timestamp);
			values.add(val);
			idx++;
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Comparable getKey(int index) {
		return keys.get(index);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getKeys() {
		return keys;
	}

	@Override
	public int getItemCount() {
		return keys.size();
	}

	@Override
	public int getIndex(@SuppressWarnings("rawtypes") Comparable key) {
		return keys.indexOf(key);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Number getValue(Comparable key) {
		// An unknown key gives index -1, which getValue(int) turns into 0 instead of throwing.
		int index = keys.indexOf(key);
		return getValue(index);
	}

	@Override
	public Number getValue(int index) {
		// Indexes outside the list yield 0, so the caller always receives a number.
		if (index < 0 || values.size() <= index)
			return 0;
		return values.get(index);
	}

}
