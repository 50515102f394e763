package com.dynatrace.diagnostics.core.analytics;

/**
 * 
 * Implementers should provide facilities to calculate the differential from a
 * given record.
 * 
 * 
 * @param <RecordType>
 */
public interface DifferenceProvider<RecordType> {
	/**
	 * Returns a uniqueID of the record to differentiate it in different
	 * scenarios.
	 * 
	 * The distinction of objects is then done by comparing these uniqueIDs.
	 * 
	 * @param rec
	 * @return The unique id for the given record.
	 */
	public Object getObjectKeyForDiffing(RecordType rec);

	/**
	 * Calculates the differential between one base and other record.
	 * 
	 * @param baseRecord
	 * @param sourceRecord
	 * @return The differential from base to source
	 */
	public DifferentiableRecord<RecordType> calculateRecordDifferential(RecordType baseRecord, RecordType sourceRecord);
}
