/*
 * Generic layer between Measure and path-based measures that adds no state and only forwards both
 * constructors to Measure.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public abstract class PathBasedMeasure<T extends MeasureConfig> extends Measure<T> {

	public PathBasedMeasure() {
		super();
	}

	public PathBasedMeasure(MetricReferenceInterface metric) {
		super(metric);
	}
}
