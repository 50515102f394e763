package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.realtime.measures.ThresholdTimeStampAwareSequence;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;

import java.util.List;
import java.util.Map;

/**
 * A series of chart records with thresholds, baseline measurements and a parent/child hierarchy.
 *
 * @param <T> the type of the chart records
 */
public interface ChartSeries<T> extends Cloneable {
	/**
	 * Gives back the source of this ChartSeries
	 * 
	 * @return the ChartSource
	 */
	ChartSource getSource();
	
	/**
	 * Gives back the records of this ChartSeries
	 * 
	 * @return the Record sequence
	 */
	ChartRecordSequence<T> getRecords();
	
	/**
	 * Gives back the thresholds of this ChartSeries
	 * 
	 * @return the thresholds
	 */
	ChartRecordSequence<Thresholds> getThresholds();
	
	/**
	 * Sets the thresholds
	 * 
	 * @param thresholds the thresholds
	 */
	void setThresholds(ThresholdTimeStampAwareSequence thresholds);
	
	/**
	 * Sets the ChartRecordSequence
	 * 
	 * @param records the Chart records
	 */
	void setChartRecordSequence(ChartRecordSequence<T> records);
	
	/**
	 * Sets the thresholds
	 * 
	 * @param thresholds the thresholds
	 */
	void setThresholds(ChartRecordSequence<Thresholds> thresholds);
	
	/**
	 * Puts the series of generic type T
	 * 
	 * @param series the new series
	 */
	void put(ChartSeries<T> series);
	
	/**
	 * clamps the chartseries
	 * 
	 * @param start start
	 * @param end end
	 */
	public void clamp(long start, long end);
	
	/**
	 * adds the ChartSeries as child
	 * 
	 * @param series the child series
	 */
	void addChild(ChartSeries<T> series);
	
	/**
	 * Gives back the parent of this ChartSeries
	 * 
	 * @return the parent
	 */
	ChartSeries<T> getParent();
	
	/**
	 * Sets the parent of this
	 * 
	 * @param series the parent series
	 */
	void setParent(ChartSeries<T> series);
	
	/**
	 * @return the children
	 */
	List<ChartSeries<T>> getChildren();
	
	/**
	 * Check if this has children
	 * 
	 * @return true if it has children, otherwise false
	 */
	boolean hasChildren();
	
	/**
	 * check if this has parent
	 * 
	 * @return true if it has parent, otherwise false
	 */
	boolean hasParent();
	
	/**
	 * Clones this ChartSeries
	 * 
	 * @return the cloned ChartSeries
	 */
	ChartSeries<T> clone();
	
	
	/**
	 * Baseline measurements, grouped by statistical test result type.
	 */
	Map<StatisticsUtils.TestResultType, List<BaselineChartingMeasurement>> getBaselineMeasurements();
	
	/**
	 * Spelled "BaseLine", unlike the getter's "Baseline". Tools that pair getters and setters by
	 * name will not treat the two as one property, so search for both spellings when renaming.
	 */
	void setBaseLineChartingMeasurements(Map<StatisticsUtils.TestResultType, List<BaselineChartingMeasurement>> measurements);
	
	/**
	 * This interface only stores and exposes the flag; implementations decide when it is set.
	 */
	public void setLimitExceeded(boolean limitExceeded);
	
	public boolean isLimitExceeded();
	
}
