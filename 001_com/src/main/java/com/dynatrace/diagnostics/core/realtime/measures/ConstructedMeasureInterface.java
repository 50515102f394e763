/*
 * Declares one accessor that returns a reference to a source measure.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

public interface ConstructedMeasureInterface {

	public MeasureReferenceInterface<?> getSourceMeasureReference();
}
