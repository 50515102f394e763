package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

/**
 * implementation for filtering the samples from the database. 
 */
public interface StatisticalRecordFilterInterface {

	/**
	 * Filtering of a single {@link StatisticalRecord}
	 * 
	 * @param statisticalRecord the record that will be added (or not)
	 * @param identifier the unique id for the measure of the record
	 * @param granularity the granularity of the record
	 */
	boolean accept(final StatisticalRecord statisticalRecord, 
		final UniqueMeasureIdentifierInterface identifier, final StatisticalRecord.Granularity granularity);
	
}
