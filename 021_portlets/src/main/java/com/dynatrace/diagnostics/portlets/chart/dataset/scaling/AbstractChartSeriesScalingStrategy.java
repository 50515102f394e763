package com.dynatrace.diagnostics.portlets.chart.dataset.scaling;

import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;
import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.core.ScaleUtil;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartType;
import com.dynatrace.diagnostics.server.shared.ChartTypes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Template class for concrete scaling strategies. The template methods {@link #calcUpperBound(LocationIndependentTimeframe, long)}
 * and {@link #calcScaleFactorPowers(LocationIndependentTimeframe, long)} allows derived classes to influence the upper bound value and
 * the calculated scaling factor power. This class makes heavy use of the accessors provided by its implemented interface
 * {@link ChartSeriesScalingStrategy}. <p>
 *   Additionally the accessors {@link #getConfig()} and {@link #getChartSeries()} allow derived classes to access the
 *   configuration and the series given to this strategy.
 * </p>
 *  
 * @see ChartSeriesScalingStrategy
 */
abstract class AbstractChartSeriesScalingStrategy implements ChartSeriesScalingStrategy {
	
	private static final Logger log = Logger.getLogger(AbstractChartSeriesScalingStrategy.class.getName());
	
	/**
	 * The cached scaled values.
	 */
	private double[][] scaledValues;
	/**
	 * The cached scaled thresholds
	 */
	protected List<ArrayList<ChartThresholdRecord>> thresholds;
	/**
	 * The per series power.
	 */
    private int[] scaleFactorPower;
    /**
     * The upper bound, which is used to perform the scaling calculations.
     */
	private double upperBound;
	
	/**
	 * The chart configuration.
	 */
	protected ChartConfiguration config;
	/**
	 * The cached chart series in the current scaling context.
	 */
	protected List<ChartSeries<Double>> chartSeries;

	
	/**
	 * Creates a new template scaling strategy. <p>
	 * 	The given values are going to be stored for later usage within the derived classes.
	 * </p>
	 * @param config The chart configuration.
	 * @param chartSeries The chart series.
	 * @param timeframe The visible timeframe.
	 * @param timestamp The end date of the time frame.
	 */
	public AbstractChartSeriesScalingStrategy(ChartConfiguration config, List<ChartSeries<Double>> chartSeries, LocationIndependentTimeframe timeframe, long timestamp) {
		// The calc methods run inside this constructor, before any subclass field initializers, so
		// overrides may rely only on these two fields through getConfig() and getChartSeries().
		this.config = config;
		this.chartSeries = chartSeries;
		//Call to the overwritable methods has to be in this order (cause of the order in scale calculation)
		upperBound = calcUpperBound(timeframe, timestamp);
		// calcScaleFactorPowers reads getUpperBound() for autoscaled series, so upperBound has to
		// be assigned before this call.
		scaleFactorPower = calcScaleFactorPowers(timeframe, timestamp);
		
		// Runs last because it reads each power through the overridable getPower, so a subclass
		// overriding getPower decides the scale actually applied.
		performScaling();
	}
	
	private void performScaling() {
		List<ChartSeries<Double>> chartSeries = getChartSeries();
		// With no series both results are empty rather than null, so the getters can still be
		// called.
		if (chartSeries.isEmpty()) {
			thresholds = new ArrayList<ArrayList<ChartThresholdRecord>>(0);
			scaledValues = new double[0][0];
			return;
		}
		int itemCount = DatasetUtils.getMaxItemCount(chartSeries);
		int seriesCount = chartSeries.size();
		thresholds = new ArrayList<ArrayList<ChartThresholdRecord>>(seriesCount);
		scaledValues = new double[seriesCount][];
		// scaledValues and thresholds are filled by series position, so index i in both belongs to
		// chartSeries.get(i).
		for(int series = 0; series < chartSeries.size(); series++) {
			int power = getPower(series);
			// A power of -3 gives a scale of 0.001, a power of 2 gives 100.
			double scale = Math.pow(10.0, power);
			/*
			 * values
			 */
			ChartSeries<Double> currentSeries = chartSeries.get(series);
			scaledValues[series] = scaleValues(currentSeries, itemCount, scale);
			/*
			 * thresholds
			 */
			ChartRecordSequence<Thresholds> seriesThreshold = chartSeries.get(series).getThresholds();
			ArrayList<ChartThresholdRecord> scaledThresholds = new ArrayList<ChartThresholdRecord>();
			// A series without thresholds still gets an empty list, which keeps threshold indexes
			// aligned with series indexes.
			if (seriesThreshold != null) {
				List<ChartRecord<Thresholds>> unscaledThresholds = seriesThreshold.getAll();
				scaledThresholds.addAll(scaleThreshold(unscaledThresholds, scale));
			}
			thresholds.add(scaledThresholds);
		}
	}
	
	/**
	 * Calculates the upper bound using the {@link DatasetUtils#getMaxManualScaledValue(ChartConfiguration, List, LocationIndependentTimeframe, long)} method.
	 * <p>
	 * 	If that value is zero, the upper bound is set to the maximum of the mirrored negative 
	 * 	(i.e. positive) and the positive extreme value of {@link #getChartSeries()}.
	 * </p><p>
	 *   If Y bounds are enabled for {@link #getConfig()} and if the upper bound is set, the bound gets overwritten by its configured value. 
	 * </p>
	 * @param timeframe The visible time frame.
	 * @param timestamp The end date of the time frame and therefore the date when the upper bound should be anchored.
	 * @return The upper bound, which is used for the scale factor calculation.
	 */
	protected double calcUpperBound(LocationIndependentTimeframe timeframe, long timestamp) {
		List<ChartSeries<Double>> chartSeries = getChartSeries();
		ChartConfiguration config = getConfig();
		double maxYDisplayValue = DatasetUtils.getMaxManualScaledValue(config, chartSeries, timeframe, timestamp);
		// Only an exact 0.0 falls back to the data extremes; for example a maximum of 50 and a
		// minimum of -80 give 80.
		if (maxYDisplayValue == 0.0) {
			double maxAbsValue = Math.abs(DatasetUtils.getMaxValue(chartSeries, timeframe, timestamp));
			double minAbsValue = Math.abs(DatasetUtils.getMinValue(chartSeries, timeframe, timestamp));
			maxYDisplayValue = Math.max(maxAbsValue, minAbsValue);
		}
		// A configured upper Y bound replaces both the manual value and the data extremes.
		if (config.getYBounds().isEnabled() && config.getYBounds().isUpperBoundSet()) {
			maxYDisplayValue = config.getYBounds().getUpperBound();
		}
		return maxYDisplayValue;
	}
	
	/**
	 * Calculates a scaling factor power for each of the configured {@link ChartSeries}.
	 * @param timeframe The visible timeframe.
	 * @param timestamp The end data of the timeframe.
	 * @return The scaling factor power, which allows the later scaling calculation to perform the correct calculation for each series.
	 */
	protected int[] calcScaleFactorPowers(LocationIndependentTimeframe timeframe, long timestamp) {
		ChartConfiguration config = getConfig();
		ChartType chartType = config.getChartType();
		List<ChartSeries<Double>> chartSeries = getChartSeries();
		int[] scaleFactorPower = new int[chartSeries.size()];
        boolean scalingEnabledForConfig = false;
        // Split charts disable scaling even for these types; every other chart type leaves every
        // series at power 0.
        if (((Object) ChartTypes.LINE_CHART).equals(chartType) || ((Object) ChartTypes.AREA_CHART).equals(chartType)
        		|| ((Object) ChartTypes.STEP_CHART).equals(chartType)) {
        	// only line, area and step charts can be scaled
	        scalingEnabledForConfig = !config.isSplitCharts();
        } else {
        	if (log.isLoggable(Level.WARNING)) {
        		log.log(Level.WARNING, "scaling dataset instantiated, although chart type does not support scaling");
        	}
        }
        int seriesIdx = 0;
        for (ChartSeries<Double> series : chartSeries) {
            // default is no scaling:
            int power = 0;
            if (scalingEnabledForConfig) {
	            ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, series.getSource().getParentConfigurationId());
	            // A series whose source configuration cannot be found keeps power 0.
	            if (sourceConfiguration != null) {
					/*
	                 * Autoscaling: the scale is derived from the series' own data relative to the upper bound,
	                 * otherwise the configured scale is used.
	                 */
	                if (sourceConfiguration.isAutoscale()) {
	                	double maxValue = DatasetUtils.getMaxValue(series);
	                	double minValue = DatasetUtils.getMinValue(series);
	                	double highestValue = Math.max(Math.abs(maxValue), Math.abs(minValue));
	                	double calculateScale = ScaleUtil.calculateScale(highestValue, getUpperBound(), true);
	                    // The cast truncates toward zero: a scale of 1000 gives 3, 0.01 gives -2,
	                    // and any fraction of the logarithm is dropped.
	                    power = (int) Math.log10(calculateScale);
	                } else {
	                    power = sourceConfiguration.getScale().getPower();
	                }
				}
            }
            scaleFactorPower[seriesIdx] = power;
            seriesIdx++;
		}
        return scaleFactorPower;
	}
	
	/**
	 * All data of the given series are scaled using the value of the provided scaling factor.
	 * @param series The chart series.
	 * @param itemCount The length of the resulting array.
	 * @param scale The scaling factor.
	 * @return The scaled values of the series.
	 */
	protected double[] scaleValues(ChartSeries<Double> series, int itemCount, double scale) {
		// Series shorter than itemCount keep 0.0 in their trailing slots, so every row has the
		// same length.
		double[] values = new double[itemCount];
		int idx = 0;
		for(ChartRecord<Double> record : series.getRecords().getAll()) {
			Double y = record.getY();
			values[idx] = y * scale;
			idx++;
		}
		return values;
	}
	
	protected List<ChartThresholdRecord> scaleThreshold(List<ChartRecord<Thresholds>> thresholds, double scale) {
		List<ChartThresholdRecord> scaledThresholds = new ArrayList<ChartThresholdRecord>(thresholds.size());
		for (ChartRecord<Thresholds> chartRecord : thresholds) {
			long x = chartRecord.getX();
			Thresholds y = chartRecord.getY();
			// All four limits use the series' own scale so they line up with its scaled values; x
			// is not scaled.
			ChartThresholdRecord scaledThreshold = new ChartThresholdRecord(x, y.getLowerSevere() * scale
					, y.getLowerWarning() * scale, y.getUpperSevere() * scale, y.getUpperWarning() * scale);
			scaledThresholds.add(scaledThreshold);
		}
		return scaledThresholds;
	}
	
	/**
	 * Returns the chart series given to this strategy. See {@link #chartSeries}.
	 * @return All series of the underlying chart configuration.
	 */
	protected List<ChartSeries<Double>> getChartSeries() {
		return chartSeries;
	}
	
	/**
	 * Returns the configuration wrapped by this strategy. See {@link #config}.
	 * @return The config given through {@link #AbstractChartSeriesScalingStrategy(ChartConfiguration, List, LocationIndependentTimeframe, long)}.
	 */
	protected ChartConfiguration getConfig() {
		return config;
	}
	
	@Override
	public int getPower(int idx) {
		// An index beyond the computed powers yields power 0, meaning scale 1, with a warning
		// instead of an exception.
		if (scaleFactorPower.length <= idx) {
			if (log.isLoggable(Level.WARNING)) {
				log.warning("No calculated scale for idx: "+idx);
			}
			return 0;
		}
		return scaleFactorPower[idx];
	}

	public double getUpperBound() {
		return upperBound;
	}
	
	@Override
	public double[][] getScaledValues() {
		return scaledValues;
	}
	
	@Override
	public List<ArrayList<ChartThresholdRecord>> getScaledThresholds() {
		// Only the outer list is read-only; the inner lists are the cached ones.
		return Collections.unmodifiableList(thresholds);
	}
	
}
