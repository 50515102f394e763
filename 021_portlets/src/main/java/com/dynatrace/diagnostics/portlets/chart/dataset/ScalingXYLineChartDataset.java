/*
 * Provides an XY line dataset whose Y values are rescaled per series by a
 * DynamicChartSeriesScalingStrategy, while the X values stay the raw record times. The constructor
 * runs the strategy once. It keeps the scaled value matrix and the scaled thresholds, and builds
 * one SourceKey per series that also carries the strategy. getUnscaledYValue reads the original
 * record, while getYValue and the range use the scaled matrix. The axis range is recomputed on
 * each call from the scaled points inside the timeframe, then padded, widened when flat, and
 * stretched for a log axis.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.core.ScaleUtil;
import com.dynatrace.diagnostics.portlets.chart.dataset.scaling.ChartSeriesScalingStrategy;
import com.dynatrace.diagnostics.portlets.chart.dataset.scaling.DynamicChartSeriesScalingStrategy;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.Range;

public class ScalingXYLineChartDataset extends XYLineChartDataset {
	
	private List<ChartSeries<Double>> chartSeries;
	private List<Comparable> keys;
	private ChartConfiguration config;
	private List<ArrayList<ChartThresholdRecord>> chartThresholdSequences;   
	private double[][] scaledValues;
	private LocationIndependentTimeframe timeframe;
	private long timestamp;
	
	public ScalingXYLineChartDataset(List<ChartSeries<Double>> chartSeries, ChartConfiguration config,
			LocationIndependentTimeframe timeframe, final long timestamp) {
		// The parent constructor must run first, so it receives the arguments before the null
		// check here.
		super(chartSeries, config, timeframe);
		if (chartSeries == null || timeframe == null || config == null) {
			throw new IllegalArgumentException("Chart series, configuration or timeframe is null.");
		}
		
		this.chartSeries = chartSeries;
		this.config = config;
		keys = new ArrayList<Comparable>(chartSeries.size());
		chartThresholdSequences = new ArrayList<ArrayList<ChartThresholdRecord>>(chartSeries.size());
		this.timeframe = timeframe;
		this.timestamp = timestamp;
		
		ChartSeriesScalingStrategy scalingStrategy = new DynamicChartSeriesScalingStrategy(config, chartSeries, timeframe, timestamp);
		// The matrix is indexed [series][item] in the same order as each series' records, which
		// getYValue and calculateRange rely on.
		scaledValues = scalingStrategy.getScaledValues();
		chartThresholdSequences = scalingStrategy.getScaledThresholds();
		
		ChartResolution resolution = DatasetUtils.getResolution(config, timeframe);
		int idx = 0;
		for (ChartSeries<Double> series : chartSeries) {
			ChartSource source = series.getSource();
			ChartSourceConfiguration sourceConfiguration = config.getById(source.getParentConfigurationId());
			SourceKey sourceKey = new SourceKey(series, sourceConfiguration, config, source, scalingStrategy,
					resolution, idx);
			keys.add(sourceKey);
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
	public DomainOrder getDomainOrder() {
		return DomainOrder.ASCENDING;
	}

	@Override
	public int getItemCount(int series) {
		if (chartSeries != null && chartSeries.size() > series) {
			// The count comes from the raw records, so the scaled matrix must have at least as
			// many entries for getYValue to succeed.
			return chartSeries.get(series).getRecords().getAll().size();
		}
		return 0;
	}

	@Override
	public Number getX(int series, int item) {
		return getXValue(series, item);
	}

	@Override
	public double getXValue(int series, int item) {
		if (chartSeries != null && chartSeries.size() > series) {
			ChartSeries<Double> currentSeries = chartSeries.get(series);
			ChartRecordSequence<Double> records = currentSeries.getRecords();
			if (records != null) {
				List<ChartRecord<Double>> all = records.getAll();
				if (all.size() > item) {
					ChartRecord<Double> chartRecord = all.get(item);
					return chartRecord.getX();
				}
			}
		}
		// An index outside the series or records gives an X of 0.
		return 0;
	}

	@Override
	public Number getY(int series, int item) {
		return getYValue(series, item);
	}
	
	@Override
	public double getYValue(int series, int item) {
		// There is no bounds check here; indexes outside the scaled matrix throw
		// ArrayIndexOutOfBoundsException.
		return scaledValues[series][item];
	}
	
	public double getUnscaledYValue(int series, int item){
		if (chartSeries != null && chartSeries.size() > series) {
			// Reads the value before scaling, for display of real numbers; out-of-range indexes
			// give 0.
			List<ChartRecord<Double>> records = chartSeries.get(series).getRecords().getAll();
			if (records.size() > item) {
				Double origValue = records.get(item).getY();
				return origValue;
			}
		}
		return 0;
	}

	@Override
	public int getSeriesCount() {
		return chartSeries.size();
	}

	@Override
	public Comparable getSeriesKey(int series) {
		return keys.get(series);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public int indexOf(Comparable seriesKey) {
		return keys.indexOf(seriesKey);
	}

	
	@Override
	public Range getRangeBounds(boolean includeInterval) {
		// A null range is passed straight through to the caller.
		Range originalRange = calculateRange(chartSeries,scaledValues, timeframe, timestamp);
		Range range = originalRange;
		if (originalRange == null)
			return null;
		
		// Each side grows by 5% of the length, so [10, 30] becomes [9, 31].
		range = Range.expand(originalRange, 0.05d, 0.05d);
		// Padding must not create negative values for non-negative data: [0, 20] pads to [-1, 21]
		// and is clamped to [0, 21].
		if(originalRange.getLowerBound() >= 0 && range.getLowerBound() < 0){
			double upper = range.getUpperBound();
			range = new Range(0, upper);
		}
		
		//expand magically if range is flat
		if(range.getLength() < 0.001d){
			// A flat value of 40 gets d = 1 and shows as [39, 41], a flat -40 shows as [-41, -39].
			// The lower end is pushed below 0 only for data that goes below 0.
			double d = Math.abs(range.getCentralValue() * 0.025d);
			double lower = range.getLowerBound() - d;
			if (originalRange.getLowerBound() >= 0) {
				lower = Math.max(lower, 0);
			}
			range = new Range(lower, range.getUpperBound() + d);
		}
		
		//for log x axis we always try to secure at least 1 order of magnitude
		if (config.isLogXAxis()) {
			// The lower end uses the unpadded minimum; a positive log10 is lowered by one decade,
			// so 500 gives about 50, while 0.5 keeps its negative log and stays 0.5.
			double lowerBound = originalRange.getLowerBound();;
			if(lowerBound > 0){
				double log = Math.log10(lowerBound);
				//TODO code secure, what if not unity based?
				if(log > 0)
					log--;
				lowerBound = Math.pow(10, log);
			}else
				lowerBound = 0;
				
			
			double upperBound = range.getUpperBound();
			// The upper end is rounded by ScaleUtil and then given 20% headroom.
			upperBound = ScaleUtil.getNextExpValue(upperBound);
			
			range = new Range(lowerBound, upperBound * 1.2d);
		}
		
		return range;
	}
	
	private Range calculateRange(List<ChartSeries<Double>> chartSeries, double[][] values, LocationIndependentTimeframe timeframe, long timestamp) {
		// One row of scaled values is required per series.
		if (values.length != chartSeries.size()) {
			throw new IllegalArgumentException();
		}
		// The starting extremes are reversed so that the first point sets both; if no point falls
		// in the window, min stays above max and the range is [0, 0].
		double min = java.lang.Double.MAX_VALUE;
		double max = -java.lang.Double.MAX_VALUE;
		
		int seriesIdx = 0;
		long startTime = timeframe.getStartTime(timestamp);
		long endTime = timeframe.getEndTime(timestamp);
		for (ChartSeries<Double> series : chartSeries) {
			int recordIdx = 0;
			List<ChartRecord<Double>> all = series.getRecords().getAll();
			for (ChartRecord<Double> chartRecord : all) {
				// Records beyond the scaled matrix are skipped rather than read.
				if (values.length > seriesIdx && values[seriesIdx].length > recordIdx) {
					long time = chartRecord.getX();
					// Both ends of the time window are inclusive.
					if (time >= startTime && time <= endTime) {
						double y = values[seriesIdx][recordIdx];
							min = Math.min(min, y);
							max = Math.max(max, y);
					}
				}
				recordIdx++;
			}
			seriesIdx++;
		}
		if (min > max) {
			return new Range(0.0d, 0.0d);
		}
		return new Range(min, max);
		
	}
		

	@Override
	public List<ChartThresholdRecord> getThreshold(int series) {
		// Returns the thresholds scaled by the strategy, so they match the plotted Y values;
		// out-of-range series give null.
		if (chartThresholdSequences.size() > series) {
			return chartThresholdSequences.get(series);
		}
		return null;
	}
	
}
