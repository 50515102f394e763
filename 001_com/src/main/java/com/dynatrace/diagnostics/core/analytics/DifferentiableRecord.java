package com.dynatrace.diagnostics.core.analytics;

/**
 * Differential-Records store combined information about two records of the same kind for different ingestion finishes.<br>
 * This interface provides means to get the corresponding records of the underlying ingestion finishes.
 */
public interface DifferentiableRecord<T> extends Record {

	/**
	 * returns the base record which is used as base for the difference
	 */
	public T getBaseRecord();
	
	/**
	 * returns the source record which is compared with the base record
	 */
	public T getSourceRecord();

	/**
	 * sets the tech type for the differential record
	 */
	@Override
	void setTechType(byte techType);
}
