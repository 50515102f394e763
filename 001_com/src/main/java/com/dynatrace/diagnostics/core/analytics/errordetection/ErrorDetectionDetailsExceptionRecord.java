package com.dynatrace.diagnostics.core.analytics.errordetection;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * An exception: throwable class and message, and for database errors the pool source and the SQL.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ErrorDetectionDetailsExceptionRecord extends ErrorDetectionDetailsRecord {

	private String throwableClass;
	private String message;
	private String dbString;
	private String sql;

	public ErrorDetectionDetailsExceptionRecord(String throwableClass, String message, String dbString, String sql) {
		super(ErrorTransactionType.exceptions);
		this.throwableClass = throwableClass;
		this.message = message;
		this.dbString = dbString;
		this.sql = sql;
	}

	public String getThrowableClass() {
		return throwableClass;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Sets the throwable class and message, e.g. of the exception a database error record is
	 * followed by.
	 */
	public void setClassAndMessage(String throwableClass, String message) {
		this.throwableClass = throwableClass;
		this.message = message;
	}

	public String getDbString() {
		return dbString;
	}

	public String getSql() {
		return sql;
	}

	@Override
	protected Object[] getDetails() {
		return new Object[] { throwableClass, message, dbString, sql };
	}
}
