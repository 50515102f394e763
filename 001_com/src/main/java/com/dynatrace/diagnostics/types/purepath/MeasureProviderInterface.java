package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

/**
 * Something that stands for a measure, e.g. a metric an analyzer computes.
 */
public interface MeasureProviderInterface {

	MeasureReferenceInterface<?> getMeasureReference();
}
