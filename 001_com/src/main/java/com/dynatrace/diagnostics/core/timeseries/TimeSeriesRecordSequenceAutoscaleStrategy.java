package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;

/**
 * Interface to be implemented for autoscaling strategy algorithm to use for TimeSeries<br/>
 * This strategy is used to automatically scale between different timeseries within the same chart.
 */
public interface TimeSeriesRecordSequenceAutoscaleStrategy
{
	public double getAutoscaleFactor(StatisticalRecordSequence statisticalRecordSequence, ValueType valueType);
	/**
	 * Unlike the two-argument form, this lets the caller choose the border used for the scaled
	 * maximum.
	 */
	public double getAutoscaleFactor(StatisticalRecordSequence statisticalRecordSequence, ValueType valueType, double borderValue);
}
