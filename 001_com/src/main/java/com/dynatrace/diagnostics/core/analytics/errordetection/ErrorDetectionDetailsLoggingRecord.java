/*
 * Holds the logger name and message of an error found in logging, typed as logging when built;
 * equality and hashing come from the base class over getDetails.
 */
package com.dynatrace.diagnostics.core.analytics.errordetection;

import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * An error found in a log message: logger and message.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ErrorDetectionDetailsLoggingRecord extends ErrorDetectionDetailsRecord {

	private String loggerName;
	private String logMessage;

	public ErrorDetectionDetailsLoggingRecord(String loggerName, String logMessage) {
		super(ErrorTransactionType.logging);
		this.loggerName = loggerName;
		this.logMessage = logMessage;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public String getLogMessage() {
		return logMessage;
	}

	@Override
	protected Object[] getDetails() {
		// Both values identify the error, so one logger with two different messages gives two
		// distinct records.
		return new Object[] { loggerName, logMessage };
	}
}
