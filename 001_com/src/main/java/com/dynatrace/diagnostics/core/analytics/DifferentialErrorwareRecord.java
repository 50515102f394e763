package com.dynatrace.diagnostics.core.analytics;

/**
 * An interface that extends a {@link ErrorAwareRecord} by {@link #getBaseRecord()} and {@link #getSourceRecord()} that return the two base
 * records that the differential record has been generated from.
 *
 */
public interface DifferentialErrorwareRecord<T extends ErrorAwareRecord> extends DifferentiableRecord<T> {

	/**
	 * @return the base record where this record has been generated from (may be null)
	 */
	T getBaseRecord();

	/**
	 * @return the source record where this record has been generated from (may be null)
	 */
	T getSourceRecord();
}
