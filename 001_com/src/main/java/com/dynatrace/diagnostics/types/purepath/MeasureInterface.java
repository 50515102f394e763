package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.sdk.units.Unit;

/**
 * A measure: a metric measured with a given configuration.
 *
 * @param <T> the type of the measure's configuration
 */
public interface MeasureInterface<T> {


	MetricReferenceInterface getMetricReference();

	MetricInterface getMetric();

	Unit getDisplayUnit();

	double getThresholdLowerSevere();

	double getThresholdLowerWarning();

	double getThresholdUpperSevere();

	double getThresholdUpperWarning();

	boolean isUserdefined();

	String getDescription();

	boolean isThresholdActive();
}
