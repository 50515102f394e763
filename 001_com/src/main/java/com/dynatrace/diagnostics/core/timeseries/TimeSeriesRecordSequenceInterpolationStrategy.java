package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.realtime.measures.ValueType;

/**
 * Interface to be implemented for interpolation strategy algorithm to use for TimeSeries
 */
interface TimeSeriesRecordSequenceInterpolationStrategy
{
	/**
	 * The default implementation returns NaN when no value can be interpolated.
	 */
	public double getInterpolatedValueAt(StatisticalRecordSequence statisticalRecordSequence, long timestamp, ValueType valueType);
}
