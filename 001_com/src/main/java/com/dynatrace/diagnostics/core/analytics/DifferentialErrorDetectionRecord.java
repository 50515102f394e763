package com.dynatrace.diagnostics.core.analytics;

/**
 * Extension interface for a differential record that must allow to set the two aggregates
 * that the internal aggregates have been generated from.
 *
 */
public interface DifferentialErrorDetectionRecord<T> extends DifferentiableRecord<T> {

	/**
	 * Register two base record and the record to compare with.
	 * @param a
	 * 	The base record that the second record is compared with.
	 * @param b
	 * 	The compare record.
	 */
	void setBaseAndCompareRecord(T a, T b);
}
