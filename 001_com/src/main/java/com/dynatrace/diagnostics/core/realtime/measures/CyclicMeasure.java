/*
 * Abstract generic layer between Measure and the concrete cyclic measure types, parameterised by
 * the MeasureConfig subtype. It adds no fields or behaviour: each of its four constructors passes
 * its arguments unchanged to the matching Measure constructor.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * Represents a type of measurement configuration.
 */
@SuppressWarnings("serial")
public abstract class CyclicMeasure<T extends MeasureConfig> extends Measure<T> {

	/**
	 * @see Measure#Measure()
	 */
	public CyclicMeasure() {
		super();
	}

	/**
	 * @see Measure#Measure(com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface)
	 */
	public CyclicMeasure(MetricReferenceInterface metricReference) {
		super(metricReference);
	}

	/**
	 * @see Measure#Measure(com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface, T)
	 */
	public CyclicMeasure(MetricReferenceInterface metricReference, T config) {
		super(metricReference, config);
	}

	/**
	 * @see Measure#Measure(T)
	 */
	public CyclicMeasure(T config) {
		super(config);
	}
}
