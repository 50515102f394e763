package com.dynatrace.diagnostics.portlets.chart.dataset.scaling;

import com.dynatrace.diagnostics.portlets.chart.core.ChartThresholdRecord;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartConfiguration;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This scaling strategy delegates to a concrete strategy chosen from the given series: <p>
 * 	A single series, or series which are all autoscaled and whose visible values differ by less than
 * 	{@link #MAX_LOG10_DISTANCE} powers of ten, are not scaled. Otherwise this strategy delegates to
 * 	{@link DefaultChartSeriesScalingStrategy} instances, iff the series have the same unit, and to
 * 	{@link Scale100ChartSeriesScalingStrategy} instances else.
 * </p>
 * 
 * @see ChartSeriesScalingStrategy
 */
public class DynamicChartSeriesScalingStrategy  implements ChartSeriesScalingStrategy {

	private static final Logger log = Logger.getLogger(DynamicChartSeriesScalingStrategy.class.getName());
	
	private static final int MAX_LOG10_DISTANCE = 2;
	
	private ChartSeriesScalingStrategy delegate = null;
	
	public DynamicChartSeriesScalingStrategy(ChartConfiguration config, List<ChartSeries<Double>> chartSeries, LocationIndependentTimeframe timeframe, long timestamp) {
		/*
		 * Check whether the visible values of the curves span only a few powers of ten and whether
		 * the curves show the same unit.  
		 */
		double minVal = Double.MAX_VALUE;
		// With no visible records minVal stays Double.MAX_VALUE, giving minPower 308 against
		// maxPower 0, so only a single series still gets the unscaled strategy.
		double maxVal = 0.0;
		boolean allSeriesAutoScalingEnabled = true;
		long visibleStartTime = timeframe.getStartTime(timestamp);
		long visibleEndTime = timeframe.getEndTime(timestamp);
		for(ChartSeries<Double> series : chartSeries) {
			List<ChartRecord<Double>> records = series.getRecords().getAll();
			for(ChartRecord<Double> chartRecord : records) {
				// Only records inside the inclusive visible range count toward the spread.
				if (chartRecord.getX() >= visibleStartTime && chartRecord.getX() <= visibleEndTime) {
					Double value = Math.abs(chartRecord.getY());
					minVal = Math.min(minVal, value);
					maxVal = Math.max(maxVal, value);
				}
			}
			ChartSourceConfiguration sourceConfiguration = DatasetUtils.getChartSourceConfiguration(config, series.getSource().getParentConfigurationId());
			// A series without a source configuration does not count as non-autoscaled.
			if (sourceConfiguration != null) {
				if (!sourceConfiguration.isAutoscale()) {
					allSeriesAutoScalingEnabled = false;
				}
			}
		}
		// The zero guard avoids log10(0); the cast truncates, so 5 gives 0 and 150 gives 2, a
		// distance of 2 which is not below MAX_LOG10_DISTANCE and leads to scaling.
		int minPower = minVal == 0.0 ? 0 : (int) Math.log10(Math.abs(minVal));
		int maxPower = maxVal == 0.0 ? 0 : (int) Math.log10(Math.abs(maxVal));
		boolean sameUnit = DatasetUtils.chartSeriesHaveSameUnit(chartSeries, config);
		if (!chartSeries.isEmpty()) {
			Unit displayUnit = Unit.none;
			if (chartSeries.get(0).getSource() instanceof MeasureChartSource) {
				displayUnit = ((MeasureChartSource)chartSeries.get(0).getSource()).getDisplayUnit();
			}
			// If the first series displays occurrences or plain numbers, the series are treated as
			// differing in unit, which selects Scale100.
			sameUnit &= !displayUnit.equals(Unit.occurrences) && !displayUnit.equals(Unit.number);
		}
		boolean singleSeries = chartSeries.size() == 1;
		// && binds tighter than ||, so a single series always gets the unscaled strategy whatever
		// its autoscale setting.
		if(singleSeries || allSeriesAutoScalingEnabled && Math.abs(minPower - maxPower) < MAX_LOG10_DISTANCE) {
			delegate = new Scale1xScalingStrategy(config, chartSeries, timeframe, timestamp);
		} else {
			if (sameUnit) {
				delegate = new DefaultChartSeriesScalingStrategy(config, chartSeries, timeframe, timestamp);
			} else {
				delegate = new Scale100ChartSeriesScalingStrategy(config, chartSeries, timeframe, timestamp);
			}
		}
		if (log.isLoggable(Level.FINEST)) {
			log.log(Level.FINEST, "Chosen strategy: "+delegate.getClass().getSimpleName());
		}
	}
	
	/*
	 * everything should be delegated to the concrete strategy
	 */
	
	@Override
	public List<ArrayList<ChartThresholdRecord>> getScaledThresholds() {
		return delegate.getScaledThresholds();
	}
	
	@Override
	public double[][] getScaledValues() {
		return delegate.getScaledValues();
	}
	
	@Override
	public int getPower(int idx) {
		return delegate.getPower(idx);
	}
	
	private static final class Scale1xScalingStrategy extends AbstractChartSeriesScalingStrategy {
		
		public Scale1xScalingStrategy(ChartConfiguration config, List<ChartSeries<Double>> chartSeries, LocationIndependentTimeframe timeframe, long timestamp) {
			super(config, chartSeries, timeframe, timestamp);
		}
		
		@Override
		public int getPower(int idx) {
			// performScaling reads powers through this method, so values and thresholds stay
			// unscaled although the base class still computes powers.
			return 0;
		}
		
	}

}
