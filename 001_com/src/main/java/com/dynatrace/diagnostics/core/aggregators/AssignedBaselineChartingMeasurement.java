/*
 * Pairs a measure identifier with one baseline charting measurement, both held in final fields,
 * and reports whether the pair holds enough to be persisted.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

/**
 * A {@link BaselineChartingMeasurement} associated with the {@link UniqueMeasureIdentifierInterface}.
 */
public class AssignedBaselineChartingMeasurement {

	private final UniqueMeasureIdentifierInterface measureIdentifier;
	private final BaselineChartingMeasurement measurement;

	public AssignedBaselineChartingMeasurement(final UniqueMeasureIdentifierInterface measureIdentifier, final BaselineChartingMeasurement measurement) {
		this.measureIdentifier = measureIdentifier;
		this.measurement = measurement;
	}

	public UniqueMeasureIdentifierInterface getUmi() {
		return measureIdentifier;
	}

	public BaselineChartingMeasurement getMeasurement() {
		return measurement;
	}

	/**
	 * Returns false when the identifier, its measure reference, its measure or the measurement is
	 * null; the identifier is checked first, so the later calls on it never run on null.
	 */
	public boolean isPersistable() {
		if (measureIdentifier == null || measureIdentifier.getMeasureReference() == null
				|| measureIdentifier.getMeasure() == null || measurement == null) {
			return false;
		}

		return true;
	}
}
