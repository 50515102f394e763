/*
 * Adapts a list of double-valued chart series into one object that JFreeChart can use as an XY,
 * interval, table, pie or category dataset. For each query it picks, by chart type, which of five
 * delegate datasets answers. The public constructor checks its inputs and normalizes the series
 * for stacked types. It then builds every delegate from that same series list and derives
 * per-series keys and threshold records in series order. Range and domain bounds are computed once
 * and cached, combining manual y bounds, delegate bounds and the latest threshold values. Unit,
 * formatting and axis-title methods read the chart configuration and each series' source;
 * createSeriesDataset either rebuilds one dataset or passes this one to the split strategy.
 */
package com.dynatrace.diagnostics.portlets.chart.dataset;

import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.portlets.chart.core.ChartDataset;
import com.dynatrace.diagnostics.portlets.chart.core.ChartStyle;
import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.core.DomainAxisTitleProvider;
import com.dynatrace.diagnostics.portlets.chart.core.RangeAxisTitleProvider;
import com.dynatrace.diagnostics.portlets.chart.core.SelectionAware;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdSequenceAware;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateComparator;
import com.dynatrace.diagnostics.portlets.chart.dataset.splitter.SplitDatasetStrategyFactory;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.ui.utils.ColorUtils;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jfree.data.DomainInfo;
import org.jfree.data.DomainOrder;
import org.jfree.data.Range;
import org.jfree.data.RangeInfo;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.DatasetUtilities;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.TableXYDataset;
import org.jfree.data.xy.XYDataset;

public class ChartSeriesDataset extends ChartDataset implements XYDataset, IntervalXYDataset, TableXYDataset, PieDataset, CategoryDataset, ChartStyle, ThresholdSequenceAware,
	ThresholdStateAware, RangeInfo, DomainInfo, RangeAxisTitleProvider, DomainAxisTitleProvider {
	
	/**
	 * Series after any stacked-chart normalization done in the constructor; every delegate is
	 * built from this same list, so series indexes agree across them.
	 */
	private List<ChartSeries<Double>> chartSeries;
	
	private LocationIndependentTimeframe timeframe;

	/**
	 * One SourceKey per series, in the same order as chartSeries; getKey and getKeys return this
	 * list only for chart types that no delegate handles.
	 */
	private List<Comparable> keys;
	
	private ChartConfiguration config;

	/**
	 * Threshold records per series, index-aligned with chartSeries; a series without thresholds
	 * gets an empty list so later indexes do not shift.
	 */
	private List<ArrayList<ChartThresholdRecord>> chartThresholdSequences;
	
	private MeterChartDataset meterChartDelegate;
	private XYLineChartDataset xyLineChartDelegate;
	private XYStackedLineChartDataset xyStackedLineChartDelegate;
	private PieChartDataset pieChartDelegate;

	/**
	 * Reference time used to turn the location-independent timeframe into the absolute start and
	 * end times below.
	 */
	private long serverTimeStamp;

	private SelectionAware selectionAware;

	private ChartSeriesDataset parent;

	private ChartType chartType;

	private DiffChartDataset diffChartDelegate;

	protected boolean isMeasureBased;

	private ChartResolution resolution;

	private long endTime;

	private long startTime;

	/**
	 * Filled by the first getRangeBounds call that reaches the end of its computation and returned
	 * unchanged afterwards.
	 */
	private Range cachedRangeBounds;

	/**
	 * Filled by the first getDomainBounds call and returned unchanged afterwards.
	 */
	private Range cachedDomainBounds;

	
	/**
	 * Leaves every field unset for subclasses, which must supply their own data; isMeasureBased
	 * stays false here, whereas the public constructor sets it to true.
	 */
	protected ChartSeriesDataset() {
		
	}
	
	/**
	 * Order matters: resolution, start and end time and normalization must exist before the
	 * delegates are built, because all delegates receive the normalized list. Only the stacked bar
	 * type passes true as the last normalization argument; stacked area and stacked percent bar
	 * pass false.
	 */
	public ChartSeriesDataset(List<ChartSeries<Double>> chartSeries, ChartConfiguration config, LocationIndependentTimeframe timeframe, long serverTimeStamp) {
		if (chartSeries == null) {
			throw new IllegalArgumentException("'chartSeries' is null.");
		}
		if (config == null) {
			throw new IllegalArgumentException("'config' is null.");
		}
		if (timeframe == null) {
			throw new IllegalArgumentException("'timeframe' is null.");
		}
		this.timeframe = timeframe;
		chartType = config.getChartType();
		resolution = DatasetUtils.getResolution(config, timeframe);
		startTime = timeframe.getStartTime(serverTimeStamp);
		endTime = timeframe.getEndTime(serverTimeStamp);
		if (ChartTypes.STACKED_BAR_CHART.equals(chartType)) {
			chartSeries = DatasetUtils.createNormalizedChartSeries(chartSeries, resolution, timeframe, serverTimeStamp, true);
		} else if (ChartTypes.STACKED_AREA_CHART.equals(chartType) || ChartTypes.STACKED_PCT_BAR_CHART.equals(chartType)) {
			chartSeries = DatasetUtils.createNormalizedChartSeries(chartSeries, resolution, timeframe, serverTimeStamp, false);
		}
		meterChartDelegate = new MeterChartDataset(chartSeries, config, timeframe, serverTimeStamp);
		diffChartDelegate = new DiffChartDataset(chartSeries, config, timeframe, serverTimeStamp);
		xyStackedLineChartDelegate = new XYStackedLineChartDataset(chartSeries, config, timeframe, serverTimeStamp);
		pieChartDelegate = new PieChartDataset(chartSeries, config, timeframe, serverTimeStamp);
		// The scaling delegate is used only for area, line and step charts with at least one
		// series; an empty list or any other type falls back to the plain XY line delegate.
		if ((ChartTypes.AREA_CHART.equals(chartType) || ChartTypes.LINE_CHART.equals(chartType) || ChartTypes.STEP_CHART.equals(chartType)) && !chartSeries.isEmpty()) {
			xyLineChartDelegate = new ScalingXYLineChartDataset(chartSeries, config, timeframe, serverTimeStamp);
		} else {
			xyLineChartDelegate = new XYLineChartDataset(chartSeries, config, timeframe);
		}
		isMeasureBased = true;
		this.chartSeries = chartSeries;
		this.serverTimeStamp = serverTimeStamp;
		this.config = config;
		keys = new ArrayList<Comparable>(chartSeries.size());
		chartThresholdSequences = new ArrayList<ArrayList<ChartThresholdRecord>>(chartSeries.size());
		// create keys and thresholds
		int idx =0;
		for (ChartSeries<Double> series : chartSeries) {
			ChartSource source = series.getSource();
			// The source configuration is looked up through the series source's parent
			// configuration id, so each key carries the configuration that matches its own source.
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, source.getParentConfigurationId());
			// create key
			SourceKey sourceKey = new SourceKey(series, sourceConfiguration, config, source, resolution, idx);
			keys.add(sourceKey);
			// create threshold record for series
			ChartRecordSequence<Thresholds> thresholds = series.getThresholds();
			ArrayList<ChartThresholdRecord> chartThresholdRecords = new ArrayList<ChartThresholdRecord>(0);
			if (thresholds != null) {
				List<ChartRecord<Thresholds>> thresholdSequence = thresholds.getAll();
				for (ChartRecord<Thresholds> thresholdRecord : thresholdSequence) {
					// Copies the x position and the four bounds (lower severe, lower warning,
					// upper severe, upper warning) of each threshold record into a chart threshold
					// record.
					chartThresholdRecords.add(new ChartThresholdRecord(thresholdRecord.getX(), thresholdRecord.getY().getLowerSevere(), thresholdRecord.getY().getLowerWarning(), thresholdRecord.getY().getUpperSevere(), thresholdRecord.getY().getUpperWarning()));
				}
			} 
			chartThresholdSequences.add(chartThresholdRecords);
			idx++;
		}
	}
	
	/**
	 * Runs the full public constructor first, then links the parent, so the parent does not affect
	 * how delegates, keys or thresholds are built.
	 */
	public ChartSeriesDataset(ChartSeriesDataset parent, List<ChartSeries<Double>> chartSeries, ChartConfiguration config, LocationIndependentTimeframe timeframe, long serverTimeStamp) {
		this(chartSeries, config, timeframe, serverTimeStamp);
		setParent(parent);
	}

	protected void setMeasureBased(boolean isMeasureBased) {
		this.isMeasureBased = isMeasureBased;
	}
	
	protected void setParent(ChartSeriesDataset dataset) {
		parent = dataset;
	}

	public ChartSeriesDataset getParent() {
		return parent;
	}
	
	public boolean isMeasureBased() {
		return isMeasureBased;
	}

	/**
	 * Returns a new raw-typed list holding the same series objects, so adding to or removing from
	 * the result leaves this dataset unchanged.
	 */
	public List<ChartSeries> getChartSeries() {
		return new ArrayList<ChartSeries>(chartSeries);
	}
	
	/**
	 * Read-only view of the internal list, used when a new dataset is built from the same series.
	 */
	public List<ChartSeries<Double>> getDoubleChartSeries() {
		return Collections.unmodifiableList(chartSeries);
	}
	
	public ChartConfiguration getConfig() {
		return config;
	}
	
	public ChartResolution getResolution() {
		return resolution;
	}
	
	public long getServerTimeStamp() {
		return serverTimeStamp;
	}
	
	public LocationIndependentTimeframe getTimeframe() {
		return timeframe;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
	
	/**
	 * Reads the chart type from config on every call instead of the chartType field captured in
	 * the constructor. Percentile, area, line and step keys come from the XY line delegate, meter
	 * and diffing keys from their delegates, and any other type uses this class's own key list.
	 */
	@Override
	public Comparable getKey(int index) {
		ChartType type = config.getChartType();
		if (type.equals(ChartTypes.PERCENTILE_CHART) || type.equals(ChartTypes.AREA_CHART) || type.equals(ChartTypes.LINE_CHART) || type.equals(ChartTypes.STEP_CHART)) {
			return xyLineChartDelegate.getKey(index);
		} else if (type.equals(ChartTypes.METER_CHART)) {
			return meterChartDelegate.getKey(index);
		} else if (type.equals(ChartTypes.DIFFING_CHART)) {
			return diffChartDelegate.getKey(index);
		} 
		return keys.get(index);
	}

	/**
	 * Line, step and area charts read keys from the XY line delegate; every other type goes
	 * through getKeys. An index past the end gives null instead of an exception, which
	 * getFormattedValue(int, int) relies on to return an empty string.
	 */
	public SourceKey getSourceKey(int index) {
		List<SourceKey> keys = null;
		ChartType type = config.getChartType();
		if (type.equals(ChartTypes.LINE_CHART) || type.equals(ChartTypes.STEP_CHART) || type.equals(ChartTypes.AREA_CHART)) {
			keys = xyLineChartDelegate.getKeys();
		} else {
			keys = getKeys();
		}
		if (keys.size() > index) {
			return keys.get(index);
		}
		return null;
	}
	@Override
	public List getKeys() {
		ChartType type = config.getChartType();
		if (type.equals(ChartTypes.PERCENTILE_CHART) || type.equals(ChartTypes.AREA_CHART) || type.equals(ChartTypes.LINE_CHART) || type.equals(ChartTypes.STEP_CHART)) {
			return xyLineChartDelegate.getKeys();
		} else if (type.equals(ChartTypes.METER_CHART)) {
			return meterChartDelegate.getKeys();
		} else if (type.equals(ChartTypes.DIFFING_CHART)) {
			return diffChartDelegate.getKeys();
		} 
		return keys;
	}
	
	/**
	 * Every plain XY query from here to indexOf goes to the XY line delegate, whatever the chart
	 * type.
	 */
	public DomainOrder getDomainOrder() {
		return xyLineChartDelegate.getDomainOrder();
	}
	
	public int getItemCount(int series) {
		return xyLineChartDelegate.getItemCount(series);
	}
	
	public Number getX(int series, int item) {
		return getXValue(series, item);
	}

	@Override
	public double  getXValue(int series, int item) {
		return xyLineChartDelegate.getXValue(series, item);
	}
	
	public Number getY(int series, int item) {
		return getYValue(series, item);
	}

	@Override
	public double getYValue(int series, int item) {
		return xyLineChartDelegate.getYValue(series, item);
	}
	
	@Override
	public int getSeriesCount() {
		return xyLineChartDelegate.getSeriesCount();
	}
	
	public Comparable getSeriesKey(int series) {
		return xyLineChartDelegate.getSeriesKey(series);
	}
	
	public int indexOf(Comparable seriesKey) {
		return xyLineChartDelegate.indexOf(seriesKey);
	}
	
	/**
	 * Line, area and step charts take thresholds from the XY line delegate. Other types use the
	 * lists built in the constructor and get null for an index past the last series.
	 */
	@Override
	public List<ChartThresholdRecord> getThreshold(int series) {
		ChartType chartType = config.getChartType();
		List<ChartThresholdRecord> thresholds = null;
		if (ChartTypes.LINE_CHART.equals(chartType) || ChartTypes.AREA_CHART.equals(chartType) || ChartTypes.STEP_CHART.equals(chartType)) {
			thresholds = xyLineChartDelegate.getThreshold(series);
		} else if (chartThresholdSequences.size() > series) {
			thresholds = chartThresholdSequences.get(series);
		}
		return thresholds;
	}

	/**
	 * The start and end X and Y interval queries go to the stacked delegate for every chart type.
	 */
	public Number getEndX(int i, int j) {
		return xyStackedLineChartDelegate.getEndX(i, j);
	}
	
	public double getEndXValue(int i, int j) {
		return xyStackedLineChartDelegate.getEndXValue(i, j);
	}
	
	public Number getEndY(int i, int j) {
		return xyStackedLineChartDelegate.getEndY(i, j);
	}
	
	public double getEndYValue(int i, int j) {
		return xyStackedLineChartDelegate.getEndYValue(i, j);
	}

	public Number getStartX(int i, int j) {
		return xyStackedLineChartDelegate.getStartX(i, j);
	}
	
	public double getStartXValue(int i, int j) {
		return xyStackedLineChartDelegate.getStartXValue(i, j);
	}
	
	public Number getStartY(int i, int j) {
		return xyStackedLineChartDelegate.getStartY(i, j);
	}
	
	public double getStartYValue(int i, int j) {
		return xyStackedLineChartDelegate.getStartYValue(i, j);
	}

	/**
	 * Pie types count pie items; all other types count items through the stacked delegate.
	 */
	@Override
	public int getItemCount() {
		if (ChartTypes.PIE_CHART.equals(chartType) || ChartTypes.PIE_CHART_3D.equals(chartType)) {
			return pieChartDelegate.getItemCount();
		}
		return xyStackedLineChartDelegate.getItemCount();
	}
	
	public int getIndex(Comparable key) {
		return pieChartDelegate.getIndex(key);
	}

	@Override
	public Number getValue(Comparable key) {
		return pieChartDelegate.getValue(key);
	}
	
	public Number getValue(int index) {
		return pieChartDelegate.getValue(index);
	}
	
	/**
	 * The category-dataset methods from here on answer from the diffing delegate for diffing
	 * charts and from the meter delegate for every other type.
	 */
	@Override
	public int getColumnIndex(Comparable key) {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getColumnIndex(key);
		}
		return meterChartDelegate.getColumnIndex(key);
	}
	
	@Override
	public Comparable getColumnKey(int column) {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getColumnKey(column);
		}
		return meterChartDelegate.getColumnKey(column);
	}
	
	@Override
	public List getColumnKeys() {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getColumnKeys();
		}
		return meterChartDelegate.getColumnKeys();
	}

	@Override
	public int getRowIndex(Comparable key) {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getRowIndex(key);
		}
		return meterChartDelegate.getRowIndex(key);

	}
	
	@Override
	public Comparable getRowKey(int row) {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getRowKey(row);
		}
		return meterChartDelegate.getRowKey(row);
	}

	@Override
	public List getRowKeys() {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getRowKeys();
		}
		return meterChartDelegate.getRowKeys();
	}
	
	public Number getValue(Comparable rowKey, Comparable columnKey) {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getValue(rowKey, columnKey);
		}
		return meterChartDelegate.getValue(rowKey, columnKey);
	}
	
	@Override
	public int getColumnCount() {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getColumnCount();
		}
		return meterChartDelegate.getColumnCount();

	}
	
	@Override
	public int getRowCount() {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getRowCount();
		}
		return meterChartDelegate.getRowCount();
	}
	
	@Override
	public Number getValue(int row, int column) {
		if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			return diffChartDelegate.getValue(row, column);
		}
		return meterChartDelegate.getValue(row, column);
	}

	@Override
	public Paint getPaint(SourceKey key) {
		ChartSource chartSource = key.getChartSource();
		if (chartSource != null) {
			return ColorUtils.rgbColorToAwtColor(chartSource.getRgbColor());
		} 
		return Color.BLACK;
	}

	@Override
	public Stroke getStroke(SourceKey key) {
		Stroke stroke = null;
		ChartType chartType = config.getChartType();
		boolean selected = isSelected(key);
		if (ChartTypes.PERCENTILE_CHART.equals(chartType)) {
			stroke = xyLineChartDelegate.getStroke(key);
		} else if (ChartTypes.STEP_CHART.equals(chartType)) {
			stroke = selected ? SELECTED_STROKE_BOLD : SELECTED_STROKE;
		} else {
			stroke = selected ? SELECTED_STROKE : DEFAULT_STROKE;
		}
		return stroke;
	}

	/**
	 * With no selection attached, nothing counts as selected. Once a selection is set, the key's
	 * chart source must not be null, because its parent configuration id is what the selection is
	 * checked against.
	 */
	private boolean isSelected(SourceKey key) {
		return selectionAware != null && selectionAware.contains(key.getChartSource().getParentConfigurationId());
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
	public boolean isVisible(SourceKey key) {
		return true;
	}

		
	@Override
	public ThresholdState getThresholdState(int series) {
		if (getChartSeries().size() > series) {
			ChartSeries<Double> theChartSeries = getChartSeries().get(series);
			long startTime = getStartTime();
			long endTime = getEndTime();
			return DatasetUtils.getThresholdStateForSequence(theChartSeries, startTime, endTime);
		}
		return ThresholdState.none;
	}

	@Override
	public ThresholdState  getOveralThresholdState() {
		ThresholdStateComparator cmp = new ThresholdStateComparator();
		ThresholdState state = ThresholdState.none;
		List<ThresholdState> stateList = new ArrayList<ThresholdState>();
		for (int i = 0; i < getChartSeries().size(); i++) {
			stateList.add(getThresholdState(i));
		}
		Collections.sort(stateList, cmp);
		if (!stateList.isEmpty()) {
			state = stateList.get(0);
		}
		return state;
	}

	/**
	 * The first result is cached and reused for all later calls, whichever includeInterval flag
	 * they pass. Fully specified manual bounds win outright, for example enabled bounds 0 and 100
	 * give [0, 100], and this early result is returned without being cached.
	 */
	public Range  getRangeBounds(boolean includeInterval) {
		if (cachedRangeBounds != null) {
			return cachedRangeBounds;
		}
		ChartType chartType = config.getChartType();
		Range range = null;
		ChartConfiguration.ChartBounds yBounds = config.getYBounds();
		if (yBounds.isEnabled() && yBounds.isLowerBoundSet() && yBounds.isUpperBoundSet() && yBounds.getLowerBound() < yBounds.getUpperBound()) {
			return new Range(yBounds.getLowerBound(), yBounds.getUpperBound());
		}
		// Clustered bar and percentile charts join area, line and step charts in taking the XY
		// line delegate's range.
		boolean scalingType = ChartTypes.AREA_CHART.equals(chartType) || ChartTypes.LINE_CHART.equals(chartType) || ChartTypes.CLUSTERED_BAR_CHART.equals(chartType) || ChartTypes.PERCENTILE_CHART.equals(chartType) || ChartTypes.STEP_CHART.equals(chartType); 
		if (scalingType) {
			range = xyLineChartDelegate.getRangeBounds(includeInterval);
		} else if (ChartTypes.isStacked(chartType)) {
			range = xyStackedLineChartDelegate.getRangeBounds(includeInterval);
		} else if (ChartTypes.METER_CHART.equals(chartType)) {
			range = meterChartDelegate.getRangeBounds(includeInterval);
		} else	if (ChartTypes.DIFFING_CHART.equals(chartType)) {
			range = diffChartDelegate.getRangeBounds(includeInterval);
		} else {
			// Types handled by no branch above iterate the Y values through this dataset's own XY
			// methods and pad the result by 5 percent on both sides.
			Range calculatedBounds = DatasetUtilities.iterateXYRangeBounds(this);
			if (calculatedBounds != null) {
				range = Range.expand(calculatedBounds,0.05, 0.05);
			}
		}
		// A missing or zero-length range becomes [0, 1], so a flat or empty chart still gets a
		// usable axis.
		if (range == null || range.getLength() == 0) {
			range = new Range(0, 1);
		}
		// Threshold-based widening is skipped for stacked charts, whose range comes from summed
		// values.
		if (!ChartTypes.isStacked(chartType)) {
			range = getThresholdRange(range);
		}
		// A range still shorter than 0.000001 after threshold widening is padded by 0.5 on each
		// side, for example [3, 3.0000001] becomes [2.5, 3.5000001].
		if (range.getLength() < 0.000001) {
			double d = 0.5;
			range =  new Range(range.getLowerBound() - d,  range.getUpperBound() + d);
		}
		// only allow max or min to be set for manual scaling
		if (yBounds.isEnabled()) {
 			if (yBounds.isLowerBoundSet() && yBounds.getLowerBound() < range.getUpperBound()) {
 				range = new Range(yBounds.getLowerBound(), range.getUpperBound());
 				range = Range.expand(range, 0.0, 0.05);
 			} else if (yBounds.isUpperBoundSet() && yBounds.getUpperBound() > range.getLowerBound()) {
				range = new Range(range.getLowerBound(), yBounds.getUpperBound());
 			}
 			
 		}
		cachedRangeBounds = range;
		return range;
	}

	/**
	 * Uses the last threshold record of the first series that has any thresholds, so only the most
	 * recent values of one series shape the axis.
	 */
	private Range getThresholdRange(Range originalRange) {
		ChartThresholdRecord currentThreshold = null;
		int seriesCount = getSeriesCount();
		for (int i = 0; i < seriesCount; i++) {
			List<ChartThresholdRecord> thresholdList = getThreshold(i);
			if (thresholdList != null && !thresholdList.isEmpty()) {
				currentThreshold = thresholdList.get(thresholdList.size() -1);
				if (currentThreshold != null) {
					break;
				}
			}
		}
		Range thresholdRange = originalRange;
		if (currentThreshold != null && currentThreshold.isSet()) {
			double upper = Double.NaN;
 			double lower = Double.NaN;
 			//use severe before setting upper 
 			if (currentThreshold.isUpperSevereSet()) {
 				upper = currentThreshold.getUpperSevere();
 			} else if (currentThreshold.isUpperWarningSet()) {
 				upper = currentThreshold.getUpperWarning();
 			}
			//use severe before setting lower 
 			if (currentThreshold.isLowerSevereSet() && currentThreshold.getLowerSevere() < 0) {
 				lower = currentThreshold.getLowerSevere();
 			} else if (currentThreshold.isLowerWarningSet() && currentThreshold .getLowerWarning() < 0) {
 				lower = currentThreshold.getLowerWarning();
 			}
			boolean adaptLower = !Double.isNaN(lower);
			boolean adaptUpper = !Double.isNaN(upper);
			Range range = originalRange;
			// Example: range [0, 10] and upper severe 20 expand to [0, 20]. The 20 percent upper
			// margin then gives [0, 24], and the lower end stays put because no negative lower
			// threshold was found.
			if (adaptUpper) {
				range = Range.expandToInclude(range, upper);
			}
			if (adaptLower) {
				range = Range.expandToInclude(range, lower);
			}
			range = Range.expand(range,adaptLower ? 0.2 : 0.0, adaptUpper ? 0.2: 0.0);
			thresholdRange = range;
		}
		return thresholdRange;
	}

	
	public double getRangeLowerBound(boolean includeInterval) {
		return getRangeBounds(includeInterval).getLowerBound();
	}

	public double getRangeUpperBound(boolean includeInterval)  {
		return getRangeBounds(includeInterval).getUpperBound();
	}

	/**
	 * Percentile charts take their domain from the XY line delegate; every other type spans the
	 * timeframe's start and end times. Like the range, the first result is cached regardless of
	 * includeInterval.
	 */
	public Range getDomainBounds(boolean includeInterval) {
		if (cachedDomainBounds != null) {
			return cachedDomainBounds;
		}
		ChartType chartType = config.getChartType();
		Range range = null;
		if (ChartTypes.PERCENTILE_CHART.equals(chartType)) {
			range = xyLineChartDelegate.getDomainBounds(includeInterval);
		} else {
			range =  new Range(getStartTime(), getEndTime());
		}
		cachedDomainBounds = range;
		return range;
	}

	public double getDomainLowerBound(boolean includeInterval){
		return getDomainBounds(includeInterval).getLowerBound();
	}

	public double getDomainUpperBound(boolean includeInterval) {
		return getDomainBounds(includeInterval).getUpperBound();
	}

	public double getOriginalXYValue(int series, int item) {
		return 0;
	}


	/**
	 * Returns an empty string for no unit and for the number, occurrence and percent units;
	 * otherwise it returns the short or long unit name.
	 */
	public String getUnitString(int series, boolean shortUnit) {
		DisplayableUnit unit = getUnit(series);
		String unitString = "";
    	if (unit != null && unit != DisplayableUnits.DISPLAYABLE_UNIT_NUMBER && unit != DisplayableUnits.DISPLAYABLE_UNIT_OCC && unit != DisplayableUnits.DISPLAYABLE_UNIT_PERCENT) {
			if (shortUnit) {
    			unitString = unit.getShortName();
    		} else {
    			unitString = unit.getName();
    		}
    	}
    	return unitString;
    }
    
	public void setSelectionAware(
			SelectionAware selectionAware) {
		this.selectionAware = selectionAware;
	}
	
	public SelectionAware getSelectionAware() {
		return selectionAware;
	}

	/**
	 * Looks the series up among source configurations ordered by position. Only measure sources
	 * get a unit, and occurrence or number units are left as the none unit. A measure aggregated
	 * by COUNT reports the count unit instead of its configured unit.
	 */
	public DisplayableUnit getUnit(int series) {
		DisplayableUnit unit = DisplayableUnits.DISPLAYABLE_UNIT_NONE;
		if (getConfig().getChartSourceConfigurations().size() > series) {
			ChartSourceConfiguration sourceConfiguration = getConfig().getChartSourceConfigurations().getOrderedByPosition().get(series);
			if (ChartSourceType.MEASURE == sourceConfiguration.getChartSource().getChartSourceType()) {
				MeasureChartSource chartSource = (MeasureChartSource)sourceConfiguration.getChartSource();
				DisplayableUnit sourceUnit = sourceConfiguration.getUnit();
				if (sourceUnit != DisplayableUnits.DISPLAYABLE_UNIT_OCC && sourceUnit != DisplayableUnits.DISPLAYABLE_UNIT_NUMBER) {
					if (AggregationTypes.COUNT.equals(chartSource.getAggregationType())) {
						unit = DisplayableUnits.DISPLAYABLE_UNIT_COUNT;
					} else {
						unit = sourceConfiguration.getUnit();
					}
				}
			}
		} 
		return unit;
	}

	/**
	 * Only sources of type UmiChartSource carry an aggregation type here; any other source, or an
	 * index past the last series, yields null.
	 */
	public AggregationType getAggregationType(int series) {
		if (chartSeries.size() > series) {
			// check if measure based
			ChartSource source = chartSeries.get(series).getSource();
			if (source instanceof UmiChartSource) {
				UmiChartSource umiSource = (UmiChartSource) source;
				return umiSource.getAggregationType();
			} 
		}
		return null;
	}

	/**
	 * Uses the same position ordering as getUnit and returns null when no configuration exists at
	 * that position.
	 */
	public DisplayRate getDisplayRate(int series) {
		List<ChartSourceConfiguration> sourceConfigurations = config.getChartSourceConfigurations().getOrderedByPosition();
		if (sourceConfigurations.size() > series) {
			return sourceConfigurations.get(series).getDisplayRate();
		}
		return null;
	}

	/**
	 * The series index comes from the key itself. Types not listed below format the initial value
	 * 0. Any exception while reading or formatting, such as an index out of range, produces "-".
	 */
	public String getFormattedValue(SourceKey key, int item) {
		ChartType chartType = config.getChartType();
		double value = 0;
		int series = key.getIdx();
		String formattedValue = null;
		try {
			if (ChartTypes.AREA_CHART.equals(chartType) || ChartTypes.LINE_CHART.equals(chartType) || ChartTypes.PERCENTILE_CHART.equals(chartType) || ChartTypes.STEP_CHART.equals(chartType)) {
				// A scaling delegate is asked for getUnscaledYValue, so the text matches the
				// source series value and not what the delegate returns from getYValue.
				if (xyLineChartDelegate instanceof ScalingXYLineChartDataset) {
					value = ((ScalingXYLineChartDataset)xyLineChartDelegate).getUnscaledYValue(series, item);
				} else {
					value = xyLineChartDelegate.getYValue(series, item);
				}
			} else if (ChartTypes.STACKED_AREA_CHART.equals(chartType) || ChartTypes.STACKED_BAR_CHART.equals(chartType) || ChartTypes.CLUSTERED_BAR_CHART.equals(chartType) || ChartTypes.STACKED_PCT_BAR_CHART.equals(chartType)) {
				value = xyStackedLineChartDelegate.getYValue(series, item);
			} else if (ChartTypes.METER_CHART.equals(chartType)) {
				// Meter and diffing charts read through the category getValue(row, column), with
				// the series as row and the item as column.
				value = getValue(series, item).doubleValue();
			} else if (ChartTypes.DIFFING_CHART.equals(chartType)) {
				value = getValue(series, item).doubleValue();
			}
			formattedValue = formatValue(key, value);
		} catch (Exception e) {
			formattedValue = "-";
		}
		return formattedValue;
	}

	public String getFormattedValue(int series, int item) {
		SourceKey sourceKey = getSourceKey(series);
		if (sourceKey != null) {
			return getFormattedValue(sourceKey, item);
		}
		return "";
	}


	/**
	 * Returns the value as a formatted string
	 */
	public String formatValue(int series, double value) {
		// NaN prints as "-", and an index past the last series prints the raw number with no unit.
		if (Double.isNaN(value)) {
			return "-";
		}
		if (series >= chartSeries.size()) {
			return String.valueOf(value);
		}
		DisplayableUnit unit = getUnit(series);
		AggregationType aggregationType = getAggregationType(series);
		Aggregation aggregation = aggregationType.getAggregation();
		DisplayRate rate = getDisplayRate(series);
		// This exact constant is shown as 0 before formatting.
		if (1.010101e-24 == value) {
			value = 0;
		}		
		return DatasetUtils.format(value, unit, aggregation, rate);
	}

	/**
	 * The rate depends on the measure source. An AVG aggregation with rate support uses the
	 * configured display rate, and a COUNT aggregation uses the automatic rate made concrete for
	 * the dataset's resolution. Any other case formats without a rate.
	 */
	public String formatValue(SourceKey key, double value) {
		if (1.010101e-24 == value) {
			value = 0;
		}
		ChartSourceConfiguration chartSourceConfiguration = key.getChartSourceConfiguration();
		DisplayableUnit unit = chartSourceConfiguration.getUnit();
		DisplayRate rate = null;
		if (ChartSourceType.MEASURE == chartSourceConfiguration.getChartSource().getChartSourceType()) {
			MeasureChartSource measureSource = (MeasureChartSource) chartSourceConfiguration.getChartSource();
			if (measureSource.isRateSupported() && AggregationTypes.AVG.equals(measureSource.getAggregationType())) {
				rate = chartSourceConfiguration.getDisplayRate();
			} else if (AggregationTypes.COUNT.equals(measureSource.getAggregationType())) {
				rate = DisplayRates.AUTO_RATE.makeConcrete(getResolution());
			} 
		}
		// Avg is used as the default whenever the key's source is not a measure source.
		Aggregation aggregation = Aggregation.Avg;
		if (key.getChartSource() instanceof MeasureChartSource) {
			AggregationType aggregationType = ((MeasureChartSource)key.getChartSource()).getAggregationType();
			aggregation = aggregationType.getAggregation();
		} 
		return DatasetUtils.format(value, unit, aggregation, rate);
	}

	@Override
	public String getRangeAxisTitle() {
		String title = "";
		if (ChartTypes.STACKED_PCT_BAR_CHART.equals(chartType) || chartSeries.isEmpty()) {
			return title;
		}
		boolean hasSameUnit = DatasetUtils.chartSeriesHaveSameUnit(getDoubleChartSeries(), getConfig());
		if (!hasSameUnit) {
			return title;
		}
		ChartSeries<Double> singleSeries = chartSeries.get(0);
		MeasureChartSource source = (MeasureChartSource)singleSeries.getSource();
		UUID pcid = source.getParentConfigurationId();
		ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, pcid);
		if (sourceConfiguration != null) {
			DisplayableUnit unit = sourceConfiguration.getUnit();
			// The rate is added to the unit signature only when the source supports rates and all
			// source configurations share the same rate; that shared rate is read from position 0.
			if (source.isRateSupported() && DatasetUtils.sourceConfigurationsHaveSameRate(getConfig())) {
				title = unit.getSignature(getDisplayRate(0));
			} else {
				title = unit.getSignature(null);
			}
		} 
		return title;
	}

	@Override
	public String getDomainAxisTitle() {
		if (ChartTypes.PERCENTILE_CHART.equals(config.getChartType())) {
			return "Percentiles";
		}
		return null;
	}
	
	/**
	 * Returns the first series whose source has the given parent configuration id, or -1 when none
	 * matches.
	 */
	public int getIdxForPCID(UUID id) {
		for (int i = 0; i < chartSeries.size(); i++) {
			ChartSeries<Double> series = chartSeries.get(i);
			ChartSource source = series.getSource();
			if (source.getParentConfigurationId().equals(id)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Inverse of getIdxForPCID; an index past the last series gives null.
	 */
	public UUID getPCIDForIdx(int idx) {
		if (chartSeries.size() > idx) {
			return chartSeries.get(idx).getSource().getParentConfigurationId();
		}
		return null;
	}


	/**
	 * Without split charts, the result holds one new dataset built from the same series,
	 * configuration, timeframe and timestamp. It carries over this dataset's selection, gets no
	 * parent and starts with empty bound caches. With split charts, the split strategy factory
	 * receives this dataset and produces the list.
	 */
	public List<ChartSeriesDataset> createSeriesDataset() {
		List<ChartSeriesDataset> list = new ArrayList<ChartSeriesDataset>(0);
		if (!getConfig().isSplitCharts()) {
			ChartSeriesDataset dataset = new ChartSeriesDataset(getDoubleChartSeries(), getConfig(), getTimeframe(), getServerTimeStamp());
			dataset.setSelectionAware(getSelectionAware());
			list.add(dataset);
			return list;
		}
		List<ChartSeriesDataset> subDatasets = SplitDatasetStrategyFactory.split(this);
		list.addAll(subDatasets);
		return list;
	}

}
