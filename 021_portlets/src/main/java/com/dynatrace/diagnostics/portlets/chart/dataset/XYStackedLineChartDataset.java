/*
 * Adapts a list of chart series into a JFreeChart interval and table XY dataset for stacked line
 * charts. Per-point x and y values, series count and series keys all come from an inner
 * XYLineChartDataset built from the same series. An IntervalXYDelegate supplies the bar-width x
 * intervals, sized to the chart resolution. Each y interval collapses to the point's own y value.
 * The constructor also builds one SourceKey per series, in input order, for the key lookups and
 * the style methods.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.IntervalXYDelegate;
import org.jfree.data.xy.TableXYDataset;

public class XYStackedLineChartDataset extends ChartDataset implements IntervalXYDataset, TableXYDataset, RangeInfo, ChartStyle {
	
	/**
	 * One SourceKey per input series, in the same order, so getKey(i) matches the i-th series
	 * passed to the constructor.
	 */
	private List<Comparable> keys;
	private final ChartConfiguration config;
	
	/**
	 * Computes start and end x for each item from the fixed interval width set in the constructor.
	 */
	private IntervalXYDelegate delegate;
	/**
	 * Holds the actual series data; every per-point x and y query and every series lookup is
	 * forwarded to it.
	 */
	private XYLineChartDataset xyLineChartDelegate;
	private long timestamp;
	private LocationIndependentTimeframe timeframe;
	
	public XYStackedLineChartDataset(List<ChartSeries<Double>> chartSeries,
			ChartConfiguration config, LocationIndependentTimeframe timeframe, long timestamp) {
		// All three are dereferenced below, so null input fails fast here rather than deep inside
		// the delegates.
		if (chartSeries == null || timeframe == null || config == null) {
			throw new IllegalArgumentException("Chart series, configuration or timeframe is null.");
		}
		
		this.xyLineChartDelegate = new XYLineChartDataset(chartSeries, config, timeframe);
		
		this.config = config;
		this.keys = new ArrayList<>(chartSeries.size());

		this.timestamp = timestamp;
		this.timeframe = timeframe;
		
		// The resolution fixes both the SourceKeys and the x interval width, so one value is
		// computed and reused for both.
		ChartResolution resolution = DatasetUtils.getResolution(config, timeframe);
		int idx = 0;
		for (ChartSeries<Double> series: chartSeries) {
			ChartSource source = series.getSource();
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, source.getParentConfigurationId());
			// The running index goes into the key, so two series with the same source and
			// configuration still get distinct keys.
			SourceKey sourceKey = new SourceKey(series, sourceConfiguration, config, source, resolution, idx);
			this.keys.add(sourceKey);
			idx++;
		}
		// The delegate must be created after the keys and the inner dataset, since it reads this
		// dataset's items to answer interval queries.
		this.delegate = new IntervalXYDelegate(this, true);
		
		// The interval width is the resolution's duration in milliseconds. With JFreeChart's
		// default centring, a 10 s resolution gives a width of 10000, so an item at x = 60000
		// spans 55000 to 65000.
		double intervalWidth = resolution.getIntervalDurationInMillis();
		// A fixed width replaces the automatic width that the constructor flag asked for, so every
		// bar has the resolution's width whatever the spacing of the data.
		this.delegate.setFixedIntervalWidth(intervalWidth);
	}

	@Override
	public  Comparable getKey(int index) {
		return keys.get(index);
	}

	@Override
	public  List getKeys() {
		return keys;
	}

	@Override
	public DomainOrder getDomainOrder() {
		return xyLineChartDelegate.getDomainOrder();
	}

	@Override
	public int getItemCount(int series) {
		return xyLineChartDelegate.getItemCount(series);
	}

	@Override
	public Number getX(int series, int item) {
		return xyLineChartDelegate.getX(series, item);
	}

	@Override
	public double getXValue(int series, int item) {
		return xyLineChartDelegate.getXValue(series, item);
	}

	@Override
	public Number getY(int series, int item) {
		return xyLineChartDelegate.getY(series, item);
	}

	@Override
	public double getYValue(int series, int item) {
		return xyLineChartDelegate.getYValue(series, item);
	}

	@Override
	public int getSeriesCount() {
		return xyLineChartDelegate.getSeriesCount();
	}

	@Override
	public Comparable getSeriesKey(int series) {
		return xyLineChartDelegate.getSeriesKey(series);
	}

	@Override
	public int indexOf(Comparable seriesKey) {
		return xyLineChartDelegate.indexOf(seriesKey);
	}

	@Override
	public Number getEndX(int i, int j) {
		return delegate.getEndX(i, j);
	}

	@Override
	public double getEndXValue(int i, int j) {
		// NaN is returned when the delegate gives no end x, which JFreeChart treats as a missing
		// value.
		double result = Double.NaN;
		Number x = getEndX(i, j);
		if (x != null) {
			result = x.doubleValue();
		}
		return result;
	}

	@Override
	public Number getEndY(int i, int j) {
		// There is no y interval: start and end y both equal the point's y, so each item draws as
		// a single value.
		return getY(i, j);
	}

	@Override
	public double getEndYValue(int i, int j) {
		return getYValue(i, j);
	}

	@Override
	public Number getStartX(int i, int j) {
		return delegate.getStartX(i, j);
	}

	@Override
	public double getStartXValue(int i, int j) {
		return delegate.getStartXValue(i, j);
	}

	@Override
	public Number getStartY(int i, int j) {
		return getY(i, j);
	}

	@Override
	public double getStartYValue(int i, int j) {
		return getYValue(i, j);
	}

	@Override
	public int getItemCount() {
		// TableXYDataset expects one item count shared by all series, so the longest series is
		// reported. Series with 3 and 5 items give 5, and with no series the result is 0.
		int seriesCount = getSeriesCount();
		int maxItemCount = 0;
		
		for (int i = 0; i < seriesCount; i++) {
			maxItemCount = Math.max(maxItemCount, xyLineChartDelegate.getItemCount(i));
		}
		
		return maxItemCount;
	}

	@Override
	public Range getRangeBounds(boolean includeInterval) {
		ChartType chartType = config.getChartType();
		Range range = null;
		// Percentage stacks always sum to at most 1, so a fixed 0 to 1.05 range leaves 5% headroom
		// without scanning the data.
		if (ChartTypes.STACKED_PCT_BAR_CHART.equals(chartType)) {
			range = new Range(0, 1.05);
		} else {
			Range stackedRangeBounds = DatasetUtils.findStackedRangeBounds(this, 0, timeframe, timestamp);
			// Only the upper bound gets a margin of 5% of the range's length, so stacked bounds 0
			// to 200 become 0 to 210.
			range = Range.expand(stackedRangeBounds, 0, 0.05);
		}
		return range;
	}

	@Override
	public double getRangeLowerBound(boolean includeInterval) {
		return 0;
	}

	@Override
	public double getRangeUpperBound(boolean includeInterval) {
		return 0;
	}

	@Override
	public Paint getPaint(SourceKey key) {
		// The series colour comes from the key's chart source, which is the source the key was
		// built with in the constructor.
		return ColorUtils.rgbColorToAwtColor(key.getChartSource().getRgbColor());
	}

	@Override
	public Stroke getStroke(SourceKey key) {
		return null;
	}

	@Override
	public boolean isVisible(SourceKey key) {
		return false;
	}

	@Override
	public Font getTitleFont() {
		return null;
	}

	@Override
	public Paint getTitlePaint() {
		return null;
	}

}
