/*
 * Turns each chart series into a single aggregated value for a meter chart and exposes the values
 * as a JFreeChart category dataset. The constructor walks the series once and fills two parallel
 * lists: a SourceKey row key and a value, both at the series' position. The category methods read
 * those lists as rows of one fixed column. The axis range comes from the configured Y bounds when
 * both ends are set, and otherwise from the smallest and largest value plus headroom. Threshold
 * lookups read the stored series, and the threshold state uses the time window resolved in the
 * constructor.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.core.ScaleUtil;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdSequenceAware;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.category.CategoryDataset;

public class MeterChartDataset extends ChartDataset implements CategoryDataset, ChartStyle,
RangeInfo, ThresholdSequenceAware, ThresholdStateAware {

	/**
	 * Kept in the same order as keys and values, so a row index selects the matching series for
	 * row counts and threshold lookups.
	 */
	private List<ChartSeries<Double>> chartSeries;
	private ChartConfiguration config;
	private List<Comparable> keys;
	private List<Double> values;
	/**
	 * Start and end are resolved once against the server timestamp passed in, and
	 * getThresholdState reuses them on every call.
	 */
	private long startTime;
	private long endTime;
	
	public MeterChartDataset(List<ChartSeries<Double>> chartSeries, ChartConfiguration config, LocationIndependentTimeframe timeframe, final long serverTimeStamp) {
		this.chartSeries = chartSeries;
		this.config = config;
		keys = new ArrayList<Comparable>(chartSeries.size());
		values = new ArrayList<Double>(chartSeries.size());
		
		startTime = timeframe.getStartTime(serverTimeStamp);
		endTime = timeframe.getEndTime(serverTimeStamp);
		ChartResolution resolution = DatasetUtils.getResolution(config, timeframe);
		
		int idx = 0;
		for (ChartSeries<Double> series : chartSeries) {
			// The cast expects every series to come from a MeasureChartSource; any other source
			// fails here with a ClassCastException.
			MeasureChartSource source = (MeasureChartSource)series.getSource();
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, 
					source.getParentConfigurationId());
			SourceKey sourceKey = new SourceKey(series, sourceConfiguration, config, source,
					resolution, idx);
			keys.add(sourceKey);
			
			// Each series is reduced to one number according to its source's aggregation type over
			// the timeframe, which is why the dataset has only one column.
			double val = DatasetUtils.getValueForAggregationType(source.getAggregationType(), series,
					timeframe, serverTimeStamp);
			values.add(val);
			idx++;
		}
	}
		
	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
	
	/********************************************* CategoryDataset implementation **************************************************************/ 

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
	public int getColumnIndex(Comparable key) {
		// The dataset has a single column, so every column key maps to index 0.
		return 0;
	}

	@Override
	public Comparable getColumnKey(int column) {
		return 0;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getColumnKeys() {
		return Arrays.asList(getColumnKey(0));
	}

	@Override
	public int getRowIndex(Comparable key) {
		return keys.indexOf(key);
	}

	@Override
	public Comparable getRowKey(int row) {
		return keys.get(row);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List getRowKeys() {
		return keys;
	}

	@Override
	public Number getValue(Comparable rowKey, Comparable columnKey) {
		// The column argument is not used, because getValue(int, int) reads only the row.
		return getValue(getRowIndex(rowKey), 1);
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getRowCount() {
		// Equals the size of keys, because the constructor adds exactly one key and one value per
		// series.
		return chartSeries.size();
	}

	@Override
	public Number getValue(int row, int column) {
		return values.get(row);
	}
	/********************************************* CategoryDataset implementation **************************************************************/
	
	
	public Paint getPaint(SourceKey key) {
		return null;
	}

	/**
	 * Not supported
	 */
	public Font getTitleFont() {
		return null;
	}

	/**
	 * Not supported
	 */
	public Paint getTitlePaint() {
		return null;
	}

	/**
	 * Not supported
	 */
	public Stroke getStroke(SourceKey index) {
		return null;
	}


	
	/**
	 * Not supported
	 */
    public boolean isVisible(SourceKey key) {
        return false;
    }

	
	@SuppressWarnings("deprecation")
	@Override
	public Range getRangeBounds(boolean includeInterval) {
		// Both ends come from the two bound methods below, so empty data gives the default range
		// [0, 1].
		return new Range(getRangeLowerBound(includeInterval), getRangeUpperBound(includeInterval));
	}

	public double getRangeLowerBound(boolean includeInterval) {
		if (values.isEmpty())
			return 0.0d;
		
		ChartConfiguration.ChartBounds bounds = config.getYBounds();
		// The configured bounds are used only when enabled and both ends are set; a bound set on
		// one side only falls through to the data-driven range.
		if (bounds.isEnabled() && bounds.isLowerBoundSet() && bounds.isUpperBoundSet())
			return bounds.getLowerBound();
		
		final double min = Collections.min(values);
		// When every value is positive the axis starts at zero, so the gauge always includes its
		// origin.
		if (min > 0.0) {
			return 0.0;
		}
		final double abs = Math.abs(min);
		// The magnitude is rounded up by ScaleUtil, then padded by 20% if the value fills more
		// than 80% of that rounded bound, else by 5%; with a rounded bound a and abs above 0.8a
		// the result is -1.2a.
		double absUpper = ScaleUtil.getNextExpValue(abs);
		//give some extra space based on how much data value fills current exp
		if (abs > absUpper * 0.8d)
			absUpper *= 1.2d;
		else
			absUpper *= 1.05d;
		return -absUpper;
	}

	public double getRangeUpperBound(boolean includeInterval) {
		if (values.isEmpty())
			return 1.0d;
		
		ChartConfiguration.ChartBounds bounds = config.getYBounds();
		if (bounds.isEnabled() && bounds.isLowerBoundSet() && bounds.isUpperBoundSet())
			return bounds.getUpperBound();
		
		final double max = Collections.max(values);
		// When every value is negative the upper end stays at zero; otherwise the same rounding
		// and 5%/20% padding as the lower bound applies.
		if (max < 0.0) {
			return 0.0;
		}
		final double abs = Math.abs(max);
		double absUpper = ScaleUtil.getNextExpValue(abs);
		//give some extra space based on how much data value fills current exp
		if (abs > absUpper * 0.8d)
			absUpper *= 1.2d;
		else
			absUpper *= 1.05d;
		return absUpper;
	}

	@Override
	public List<ChartThresholdRecord> getThreshold(int series) {
		// A series index past the end, a missing threshold sequence or an empty one all give null.
		if (chartSeries.size() > series) {
			ChartRecordSequence<Thresholds> thresholdSequence = chartSeries.get(series).getThresholds();
			if (thresholdSequence != null) {
				// Only the most recent threshold record is used; its time and four limits become a
				// single-element list.
				ChartRecord<Thresholds> last = thresholdSequence.getLast();
				if (last != null) {
					ChartThresholdRecord record = new ChartThresholdRecord(last.getX(), last.getY().getLowerSevere(), last
							.getY().getLowerWarning(), last.getY().getUpperSevere(), last.getY().getUpperWarning());
					return Arrays.asList(record);
				}
			}
		}
		return null;
	}

	@Override
	public ThresholdState getThresholdState(int series) {
		if (chartSeries.size() > series) {
			// The state is computed over the window fixed at construction, not the current time.
			return DatasetUtils.getThresholdStateForSequence(chartSeries.get(series), startTime, endTime);
		}
		return null;
	}
	
	@Override
	public ThresholdState getOveralThresholdState() {
		return null;
	}
	
}
