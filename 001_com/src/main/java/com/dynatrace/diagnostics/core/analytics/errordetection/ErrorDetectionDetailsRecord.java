package com.dynatrace.diagnostics.core.analytics.errordetection;

import com.dynatrace.diagnostics.core.analytics.ErrorDetectionRecord;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;
import java.util.Objects;

/**
 * The details of one kind of error the error detection details analyzer found. Each subclass holds
 * the values that identify an error of its type; two records are equal when their type, measure and
 * these values are equal.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class ErrorDetectionDetailsRecord extends ErrorDetectionRecord {

	protected ErrorDetectionDetailsRecord(ErrorTransactionType errorTransactionType) {
		setErrorTransactionType(errorTransactionType);
	}

	/**
	 * @return the values that identify the error
	 */
	protected abstract Object[] getDetails();

	@Override
	public Record.RecordType getRecordType() {
		return Record.RecordType.ErrorDetectionDetailsRecord;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		ErrorDetectionDetailsRecord other = (ErrorDetectionDetailsRecord) obj;
		return Objects.equals(getMeasureReference(), other.getMeasureReference())
				&& Arrays.equals(getDetails(), other.getDetails());
	}

	@Override
	public int hashCode() {
		return 31 * super.hashCode() + Arrays.hashCode(getDetails());
	}
}
