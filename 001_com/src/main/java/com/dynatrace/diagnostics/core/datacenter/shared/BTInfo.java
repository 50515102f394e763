package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;

/**
 * What a PurePath carries of one business transaction it belongs to: the transaction's name, the
 * values it was split by, its type and, for error detection, the error measures that occurred.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class BTInfo {

	/** An error measure that occurred, with the severity it gives the error. */
	public static class ErrorMeasureOccurrenceInfo {

		private final String errorMeasureName;

		private final ErrorEvaluationSeverity errorSeverity;

		public ErrorMeasureOccurrenceInfo(String errorMeasureName, ErrorEvaluationSeverity errorSeverity) {
			this.errorMeasureName = errorMeasureName;
			this.errorSeverity = errorSeverity;
		}

		public String getErrorMeasureName() {
			return errorMeasureName;
		}

		public ErrorEvaluationSeverity getErrorSeverity() {
			return errorSeverity;
		}
	}

	private String name;

	private String[] splittings;

	private TransactionType type;

	private ErrorTransactionType errorType;

	private List<ErrorMeasureOccurrenceInfo> errorMeasures;

	public BTInfo() {
	}

	public BTInfo(String name, String[] splittings, TransactionType type, ErrorTransactionType errorType, List<ErrorMeasureOccurrenceInfo> errorMeasures) {
		this.name = name;
		this.splittings = splittings;
		this.type = type;
		this.errorType = errorType;
		this.errorMeasures = errorMeasures;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getSplittings() {
		return splittings;
	}

	public void setSplittings(String[] splittings) {
		this.splittings = splittings;
	}

	public TransactionType getType() {
		return type;
	}

	public void setType(TransactionType type) {
		this.type = type;
	}

	public ErrorTransactionType getErrorType() {
		return errorType;
	}

	public void setErrorType(ErrorTransactionType errorType) {
		this.errorType = errorType;
	}

	public List<ErrorMeasureOccurrenceInfo> getErrorMeasures() {
		return errorMeasures;
	}

	public void setErrorMeasures(List<ErrorMeasureOccurrenceInfo> errorMeasures) {
		this.errorMeasures = errorMeasures;
	}

	/** Whether an error measure of the transaction occurred on the path. */
	public boolean isErrorDetected() {
		return errorMeasures != null && !errorMeasures.isEmpty();
	}
}
