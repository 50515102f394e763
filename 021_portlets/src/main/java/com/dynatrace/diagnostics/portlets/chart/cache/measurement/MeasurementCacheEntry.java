package com.dynatrace.diagnostics.portlets.chart.cache.measurement;

import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.portlets.chart.cache.CacheEntry;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class which represents the series of measure data 
 */
public class MeasurementCacheEntry implements CacheEntry<Double> {
	
	/**
	 * Holds the data series
	 */
	private ChartSeries<Double> chartSeries;

	/**
	 * Creates an entry representing the data for the given chart series 
	 */
	public MeasurementCacheEntry(ChartSeries<Double> chartSeries) {
		// cloned since the records of the cached series get changed
		ChartSeries<Double> seriesCopy = chartSeries.clone();
		this.chartSeries = seriesCopy ;
	}

	/**
	 * Remove the records of the given timeframe 
	 */
	public void removeRecords(LocationIndependentTimeframe timeframe, long timestamp) {
		removeRecords(timeframe.getStartTime(timestamp), timeframe.getEndTime(timestamp));
	}
	
	/**
	 * Remove records from cache starting at start (millies UTC) 
	 */
	private void removeRecords(long start, long end) {
		removeRecordsForSeries(chartSeries, start, end);
	}
	
	/**
	 * Keeps only the records of the given series up to start, later records are dropped
	 */
	private void removeRecordsForSeries(ChartSeries<Double> series, long start, long end) {
		// Only records from time 0 up to start survive. A new sequence replaces the old one
		// instead of the old one being edited in place.
		List<ChartRecord<Double>> subset = series.getRecords().subset(0L, start) ;	
		// Sized to the kept subset, so the new sequence starts at exactly the needed capacity.
		ChartRecordSequence<Double> sequence = new DefaultChartRecordSequence<Double>(subset.size());
		sequence.addChartRecords(subset, false) ;
		series.setChartRecordSequence(sequence);
	}
	
	/**
	 * @return {@link ChartSeries#clone()} of the original chart series
	 */
	public ChartSeries<Double> getChartSeries() {
		// Returns the stored copy itself, so changes made through it change the cached entry.
		return this.chartSeries;
	}

	@Override
	public ChartRecordSequence<Double> getRecordSequence() {
		return this.chartSeries.getRecords();
	}
	
	/**
	 * util method to get the source as a measurement source 
	 */
	public MeasureChartSource getSource() {
		// Throws ClassCastException if the series source is not a MeasureChartSource. The three
		// getters below depend on this cast.
		return (MeasureChartSource) this.chartSeries.getSource();
	}

	/**
	 * @return aggregation type of the series
	 */
	public AggregationType getAggregationType() {
		return getSource().getAggregationType();
	}
	
	/**
	 * @return display rate of the series
	 */
	public DisplayRate getDisplayRate() {
		return getSource().getDisplayRate();
	}
	
	/**
	 * @return true if threshold should be loaded
	 */
	public boolean fetchThreshold() {
		return getSource().fetchThreshold();
	}

	/**
	 * Merges the given lists by  time stamp.
	 * Elements of seq1 within from and to do overwrite same-timestamp elements in seq2
	 */
	private <T> ChartRecordSequence<T> mergeByTimeStamp(
			ChartRecordSequence<T> seq1, ChartRecordSequence<T> seq2, long from, long to) {
		List<ChartRecord<T>> all1 = seq1.getAll();
		List<ChartRecord<T>> all2 = seq2.getAll();
		
		// Keyed by timestamp: seq2 goes in first, then seq1 records inside from..to replace them.
		// For example, seq2 {100:A, 200:C} and seq1 {100:B, 300:D} with from=0, to=250 give
		// {100:B, 200:C}. D is dropped because seq1 records outside the window are never added.
		Map<Long, ChartRecord<T>> map = new HashMap<Long, ChartRecord<T>>(all1.size() + all2.size());
		for (ChartRecord<T> record: all2)
			map.put(record.getX(), record);
		for (ChartRecord<T> record: all1)
			if (record.isWithin(from, to))
				map.put(record.getX(), record);
		
		// HashMap values come in no defined order.
		List<ChartRecord<T>> list = new ArrayList<ChartRecord<T>>(map.values());
		DefaultChartRecordSequence<T> ret = new DefaultChartRecordSequence<T>(list.size());
		ret.addChartRecords(list, true);
		
		return ret;
	}
	
	/**
	 * Returns a new sequence of the given records merged with the cached records 
	 */
	public ChartRecordSequence<Double> mergeRecords(
			ChartRecordSequence<Double> records, long from, long to) {
		// Records passed in win over cached records with the same timestamp inside from..to.
		return mergeByTimeStamp(records, this.chartSeries.getRecords(), from, to);
	}
	
	/**
	 * Returns a new sequence of the given thresholds merged with the cached thresholds 
	 */
	public ChartRecordSequence<Thresholds> mergeThresholds(
			ChartRecordSequence<Thresholds> thresholds, long from, long to) {
		return mergeByTimeStamp(thresholds, this.chartSeries.getThresholds(), from, to);
	}
	
}
