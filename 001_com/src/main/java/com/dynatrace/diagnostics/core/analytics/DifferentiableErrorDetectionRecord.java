package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.CoreMeasureInterface;

public class DifferentiableErrorDetectionRecord extends ErrorDetectionRecord  implements DifferentialErrorDetectionRecord<ErrorDetectionRecord> {
	
	
	private ErrorDetectionRecord baseRecord = null;
	private ErrorDetectionRecord sourceRecord = null;
	
	/**
	 * @param aRecord
	 *     this base record is used to initialize the differential record with important information
	 *     like type, measure
	 *     e.g. all data pointer will be updated by setting the differential data
	 */
	public DifferentiableErrorDetectionRecord(ErrorDetectionRecord aRecord) {
		// Starts empty and copies exec paths, measure reference, error transaction type and
		// grouping flag from aRecord, so aRecord must not be null. Base and source stay null until
		// setBaseAndCompareRecord is called.
		super();
		
		setExecPaths(aRecord);
		setMeasureReference(aRecord.getMeasureReference());
		setErrorTransactionType(aRecord.getErrorTransactionType());
		setGroupingRecord(aRecord.isGroupingRecord());
	}
	
	@Override
	public void setBaseAndCompareRecord(ErrorDetectionRecord baseRecord, ErrorDetectionRecord sourceRecord) {
		this.baseRecord = baseRecord;
		this.sourceRecord = sourceRecord;
	}

	@Override
	public ErrorDetectionRecord getBaseRecord() {
		return baseRecord;
	}

	@Override
	public ErrorDetectionRecord getSourceRecord() {
		return sourceRecord;
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.analytics.ErrorDetectionRecord#toString()
	 */
	@Override
	public String toString() {
		// A record without a measure reference prints "<unknown>" as its error type. Otherwise the
		// measure's data object must be a CoreMeasureInterface, or the cast fails.
		if(getMeasureReference() != null) {
			return "DifferentiableErrorDetectionRecord [errorType = " + ((CoreMeasureInterface)getMeasureReference().getDataObjectReadOnly()).getErrorType() + ", rule=" + getMeasureReference().getKeyId() + "]";
		} else {
			return "DifferentiableErrorDetectionRecord [errorType = " + "<unknown>" + "]";
		}
	}
}
