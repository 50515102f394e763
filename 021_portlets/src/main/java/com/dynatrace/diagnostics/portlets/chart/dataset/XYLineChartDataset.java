package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.core.ScaleUtil;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdSequenceAware;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;

import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import org.jfree.data.DomainInfo;
import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.xy.XYDataset;

/**
 * Chart dataset for JFreeChart XY line charts.
 */
public class XYLineChartDataset extends ChartDataset implements XYDataset, RangeInfo, DomainInfo, ChartStyle, ThresholdSequenceAware {

	/**
	 * The data to visualize.
	 */
	private List<ChartSeries<Double>> chartSeries;

	/**
	 * Runs parallel to chartSeries: the key at position i has idx i, which indexOf depends on.
	 */
	private List<Comparable> keys;

	private ChartConfiguration config;
	
	public XYLineChartDataset(final List<ChartSeries<Double>> chartSeries, final ChartConfiguration config, final LocationIndependentTimeframe timeframe) {
		// All three arguments are required; a null fails at once instead of at render time.
		if (chartSeries == null || timeframe == null || config == null) {
			throw new IllegalArgumentException("Chart series, configuration or timeframe is null.");
		}
		this.chartSeries = chartSeries;
		this.config = config;
		this.keys = new ArrayList<Comparable>(chartSeries.size());

		ChartResolution resolution = DatasetUtils.getResolution(config, timeframe);
		int idx = 0;
		for (ChartSeries<Double> series : chartSeries) {
			ChartSource source = series.getSource();
			// May be null when no configuration matches; this SourceKey constructor does not
			// dereference it.
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, source.getParentConfigurationId());
			// No scaling strategy is given, so every key keeps the "1x" scale string.
			SourceKey sourceKey = new SourceKey(series, sourceConfiguration, config, source, resolution, idx);
			keys.add(sourceKey);
			idx++;
		}
	}

	@Override
	public Comparable getKey(int index) {
		return keys.get(index);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getKeys() {
		return keys;
	}

	@Override
	public DomainOrder getDomainOrder() {
		// Declares x values ascending, so each series' records must be ordered by x.
		return DomainOrder.ASCENDING;
	}

	@Override
	public int getItemCount(int series) {
		// Indices past the end give 0 items, but a negative index still throws from get().
		if (chartSeries != null && chartSeries.size() > series) {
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
		
		// Out-of-range indices or missing records yield 0.0 instead of an exception.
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
		return 0.0;
	}

	@Override
	public Number getY(int series, int item) {
		return getYValue(series, item);
	}

	@Override
	public double getYValue(int series, int item) {
		
		if (chartSeries != null && chartSeries.size() > series) {
			ChartSeries<Double> currentSeries = chartSeries.get(series);
			ChartRecordSequence<Double> records = currentSeries.getRecords();
			if (records != null) {
				List<ChartRecord<Double>> all = records.getAll();
				if (all.size() > item) {
					ChartRecord<Double> chartRecord = all.get(item);
					// Records reached here must carry a non-null Y value.
					return chartRecord.getY().doubleValue();
				}
			}
		}
		return 0.0;
	}

	@Override
	public int getSeriesCount() {
		return chartSeries.size();
	}

	@Override
	public Comparable getSeriesKey(int series) {
		return keys.get(series);
	}

	@Override
	public int indexOf(Comparable seriesKey) {
		return keys.indexOf(seriesKey);
	}

	/**
	 * Calculates the bounds for the Y-axis.
	 * The bounds/range is calculated by determining the current min/max Y values and expanding the range by 5 % on each side. <br>
	 * If the original lower bound was 0 or larger and the expanded lower bound becomes negative, the lower bound is clamped to 0. <br>
	 * <br>
	 * If the range length is below 0.001, both bounds are moved apart by 2.5 % of the absolute central value, with the lower bound clamped to 0 as above. <br>
	 * If there is no data, the range 0 to 1 is used. <br>
	 * <br>
	 * If a log scale is used on X-axis, the lower bound is lowered to a power of ten and the upper bound is raised to the next exponential value plus 20 %.
	 */
	@Override
	public Range getRangeBounds(boolean includeInterval) {
		
		Range origRange = DatasetUtilities.iterateXYRangeBounds(this);
		Range range = origRange;
		
		if (range != null) {
			
			// Adds 5 % of the length on each side: 10..20 becomes 9.5..20.5.
			range = Range.expand(range, 0.05, 0.05);
			
			// Handles flat data: all values at 100 expand to 97.5..102.5. A central value of 0
			// leaves the range unchanged.
			if (range.getLength() < 0.001) {
				
				double d = Math.abs(range.getCentralValue() * 0.025);
				range = new Range(range.getLowerBound() - d, range.getUpperBound() + d);
				
			}
			
			// Ensure that the lower bound is not negative if the minimum range was 0 or larger
			if ((origRange.getLowerBound() >= 0) && (range.getLowerBound() < 0)) {
				range = new Range(0, range.getUpperBound());
			}
			
		} else {
			
			range = new Range(0, 1);
			// Also resets origRange, because the log branch below may read its lower bound.
			origRange = range;
			
		}
		
		// The log flag of the X axis drives this adjustment of the Y range.
		if (config.isLogXAxis()) {
			
			ChartConfiguration.ChartBounds bounds = config.getYBounds();
			
			// Enabled Y bounds use the expanded lower bound; otherwise the raw data minimum is
			// used.
			double lowerBound = bounds.isEnabled() ? range.getLowerBound() : origRange.getLowerBound();

			if (lowerBound > 0) {
				double log = Math.log10(lowerBound);
				// Only logs above 0 are reduced by one, so 250 becomes about 25 and 0.5 stays 0.5.
				log = log > 0 ? log -= 1 : log;
				lowerBound = Math.pow(10, log);
			} else
				lowerBound = 0;

			double upperBound = range.getUpperBound();
			upperBound = ScaleUtil.getNextExpValue(upperBound);

			// Adds 20 % headroom above the next exponential value.
			range = new Range(lowerBound, upperBound * 1.2);
			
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
		// use default paint
		return null;
	}

	@Override
	public Stroke getStroke(SourceKey key) {
		// Percentile charts draw every series with the selected stroke.
		if (ChartTypes.PERCENTILE_CHART.equals(config.getChartType())) {
			return SELECTED_STROKE;
		}
		// use default stroke
		return null;
	}

	@Override
	public Font getTitleFont() {
		// use default font
		return null;
	}

	@Override
	public Paint getTitlePaint() {
		// use default paint
		return null;
	}

	@Override
	public boolean isVisible(SourceKey key) {
		// use default visibility
		return false;
	}

	@Override
	public Range getDomainBounds(boolean includeInterval) {
		if (ChartTypes.PERCENTILE_CHART.equals(config.getChartType())) {
			// Percentile charts use a fixed domain of 0 to 105, leaving room past 100.
			return new Range(0, 105);
		}
		return null;
	}

	@Override
	public double getDomainLowerBound(boolean includeInterval) {
		return 0;
	}

	@Override
	public double getDomainUpperBound(boolean includeInterval) {
		return 0;
	}

	@Override
	public List<ChartThresholdRecord> getThreshold(int series) {
		return null;
	}
}
