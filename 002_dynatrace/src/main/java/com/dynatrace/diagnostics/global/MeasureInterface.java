package com.dynatrace.diagnostics.global;

/**
 * A measure of the configuration model, known by its {@link MeasureType}.
 * {@link CoreMeasure} is the default implementation.
 */
public interface MeasureInterface {

	MeasureType getMeasureType();
}
