/*
 * Pairs a measure identifier with one statistical record, so a record can be handled together with
 * the measure it belongs to. Equality and hashing use the identifier and only the record's
 * timestamp. Two instances for the same measure and time are therefore equal even when min, max,
 * sum or count differ.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public class AssignedStatisticalRecord {

	private UniqueMeasureIdentifierInterface uniqueMeasureIdentifier;
	private StatisticalRecord statisticalRecord;

	/**
	 * Copies only the two references, so both instances share the same identifier and record
	 * objects.
	 */
	public AssignedStatisticalRecord(AssignedStatisticalRecord other) {
		uniqueMeasureIdentifier = other.getUniqueMeasureIdentifier();
		statisticalRecord = other.getStatisticalRecord();
	}

	public AssignedStatisticalRecord(UniqueMeasureIdentifierInterface uniqueMeasureIdentifier, StatisticalRecord statisticalRecord) {
		this.uniqueMeasureIdentifier = uniqueMeasureIdentifier;
		this.statisticalRecord = statisticalRecord;
	}

	public UniqueMeasureIdentifierInterface getUniqueMeasureIdentifier() {
		return uniqueMeasureIdentifier;
	}

	public void setUniqueMeasureIdentifier(UniqueMeasureIdentifier uniqueMeasureIdentifier) {
		this.uniqueMeasureIdentifier = uniqueMeasureIdentifier;
	}

	public StatisticalRecord getStatisticalRecord() {
		return statisticalRecord;
	}

	public void setStatisticalRecord(StatisticalRecord statisticalRecord) {
		this.statisticalRecord = statisticalRecord;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((uniqueMeasureIdentifier == null) ? 0 : uniqueMeasureIdentifier.hashCode());
		// The cast keeps only the low 32 bits of the timestamp. Equal objects still hash alike
		// because equals compares the full timestamp.
		result = prime * result + ((statisticalRecord == null) ? 0 : (int) statisticalRecord.getTimestamp());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AssignedStatisticalRecord))
			return false;
		
		AssignedStatisticalRecord other = (AssignedStatisticalRecord) obj;
		if (uniqueMeasureIdentifier == null) {
			if (other.uniqueMeasureIdentifier != null)
				return false;
		} else if (!uniqueMeasureIdentifier.equals(other.uniqueMeasureIdentifier))
			return false;

		// A null record equals only another null record; otherwise only the two timestamps are
		// compared.
		if (statisticalRecord == null) {
			if (other.statisticalRecord != null)
				return false;
		} else if (other.statisticalRecord == null)
			return false;
		else if (statisticalRecord.getTimestamp() != other.statisticalRecord.getTimestamp())
			return false;

		return true;
	}

	/**
	 * Safe check to prevent unintentional writing of items into a timeseries
	 * 
	 * @return whether the passed objects are valid members of an AssignedStatisticalRecord
	 */
	public boolean isPersistable() {
		// Requires the identifier, its reference and its measure to be non-null. The record itself
		// is not checked, so an instance with a null record can still pass.
		return (this.uniqueMeasureIdentifier != null 
				&& this.uniqueMeasureIdentifier.getMeasureReference() != null 
				&& this.uniqueMeasureIdentifier.getMeasure() != null);
	}

}
