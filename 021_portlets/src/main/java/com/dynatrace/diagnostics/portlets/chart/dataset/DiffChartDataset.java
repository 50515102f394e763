package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdSequenceAware;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetUtilities;

/**
 * Category dataset for diff charts, holding one average value per chart series
 */
public class DiffChartDataset extends ChartDataset implements CategoryDataset, ChartStyle, RangeInfo, ThresholdSequenceAware, ThresholdStateAware {

	private List<ChartSeries<Double>> chartSeries;

	private List<Double> values;

	private long startTime;

	private long endTime;

	private List<Comparable> colKeys;

	/**
	 * colKeys and values are parallel lists: index i holds the key and the average of the i-th
	 * series. idx records that position in each SourceKey.
	 */
	public DiffChartDataset(List<ChartSeries<Double>> chartSeries, ChartConfiguration config, LocationIndependentTimeframe timeframe, long serverTimeStamp) {
		this.chartSeries = chartSeries;

		this.colKeys = new ArrayList<Comparable>(chartSeries.size());

		this.values = new ArrayList<Double>(chartSeries.size());

		// The dataset covers the complete timeperiod, no split is performed
		this.startTime = timeframe.getStartTime(serverTimeStamp);
		this.endTime = timeframe.getEndTime(serverTimeStamp);

		ChartResolution resolution = DatasetUtils.getResolution(config, timeframe);

		// Preprocess all chart series from server and generate column values and column keys
		int idx = 0;
		for (ChartSeries<Double> series : chartSeries) {
			// Every series source must be a MeasureChartSource; any other source type throws
			// ClassCastException here.
			MeasureChartSource source = (MeasureChartSource) series.getSource();

			// create sourceKey to distinguish between series
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, source.getParentConfigurationId());
			SourceKey sourceKey = new SourceKey(series, sourceConfiguration, config, source, resolution, idx);

			colKeys.add(sourceKey);

			// use the average value of the series
			double value = DatasetUtils.getValueForAggregationType(AggregationTypes.AVG, series);
			values.add(value);

			idx++;
		}
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/**
	 * Returns just one 'fake' key as there is no series in diff chart
	 */
	@Override
	public Comparable getKey(int i) {
		// The same Integer 0 is returned for every index.
		return 0;
	}

	/**
	 * Returns single Integer key 0 as there is no series in diff chart, required by renderers deal with it
	 */
	@Override
	public List getKeys() {
		return Arrays.asList(getKey(0));
	}

	@Override
	public int getColumnIndex(Comparable comparable) {
		// Gives -1 when the key is not one of the column keys.
		return colKeys.indexOf(comparable);
	}

	@Override
	public Comparable getColumnKey(int i) {
		return colKeys.get(i);
	}

	@Override
	public List getColumnKeys() {
		return colKeys;
	}

	@Override
	public int getColumnCount() {
		return colKeys.size();
	}

	@Override
	public int getRowIndex(Comparable comparable) {
		// There is only one row, so any row key maps to 0.
		return 0;
	}

	@Override
	public Comparable getRowKey(int i) {
		return 0;
	}

	/**
	 * Returns single Integer key 0 as there is no series in diff chart, required by renderers deal with it
	 */
	@Override
	public List getRowKeys() {
		return Arrays.asList(getRowKey(0));
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public Number getValue(Comparable comparable, Comparable comparable1) {
		return getValue(getRowIndex(comparable), getColumnIndex(comparable1));
	}

	@Override
	public Number getValue(int row, int column) {
		// The row is ignored; each column holds exactly one value.
		return values.get(column);
	}

	@Override
	public Paint getPaint(SourceKey key) {
		return null;
	}

	@Override
	public Stroke getStroke(SourceKey key) {
		return null;
	}

	@Override
	public Font getTitleFont() {
		return null;
	}

	@Override
	public Paint getTitlePaint() {
		return null;
	}

	@Override
	public boolean isVisible(SourceKey value) {
		return true;
	}

	@Override
	public Range getRangeBounds(boolean includeInterval) {
		// compute the category range bounds, ignoring series
		Range range = DatasetUtilities.iterateCategoryRangeBounds(this, false);
		// The JFreeChart helper returns null when there is no non-null value, for example with no
		// series. In that case fall back to -1..1.
		if (range == null) {
			range = new Range(-1, 1);
		}

		// In case the range lies entirely on one side of zero (either always negative or always positive number),
		// shift +/- 30% upper bound in such direction
		double l = range.getLowerBound();
		double u = range.getUpperBound();
		// Values 2..10 become 0..13, and values -5..-1 become -6.5..0. After either branch one
		// bound is 0, so the 10% widening below only applies to ranges that straddle zero.
		if (l < 0 && u <= 0) {
			l = l * 1.30;
			u = 0;
		} else if (l >= 0 && u > 0) {
			u = u * 1.30;
			l = 0;
		}
		double difference = Math.abs(l - u);
		// All values equal to 0 leave l = u = 0. That matches neither branch above, gives a
		// difference of 0, and ends as -1..1.
		if (difference < 0.0001) {
			l = -1;
			u = 1;
		} else if (u != 0 && l != 0) {
			// apply +/- 10% upper bound of the difference to bounds
			double enlargeBy = difference * 0.1;
			// Example: -4..6 has a difference of 10, so enlargeBy is 1 and the result is -5..7.
			l = l < 0 ? l - enlargeBy : l + enlargeBy;
			u = u < 0 ? u - enlargeBy : u + enlargeBy;
		}

		range = new Range(l, u);
		return range;

	}

	@Override
	public double getRangeLowerBound(boolean b) {
		// Fixed at -100 and 100 whatever the values, and the argument is ignored; the same holds
		// for the upper bound.
		return -100;
	}

	@Override
	public double getRangeUpperBound(boolean b) {
		return 100;
	}

	@Override
	public List<ChartThresholdRecord> getThreshold(int seriesIndex) {
		return null; // no thresholds for diff charts
	}

	@Override
	public ThresholdState getThresholdState(int seriesIndex) {
		// An index past the last series yields null instead of throwing.
		if (chartSeries.size() > seriesIndex) {
			return DatasetUtils.getThresholdStateForSequence(chartSeries.get(seriesIndex), startTime, endTime);
		}
		return null;
	}

	@Override
	public ThresholdState getOveralThresholdState() {
		return null; // no overal thresholds for diff charts
	}
}
