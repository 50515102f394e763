package com.dynatrace.diagnostics.global.dbagent;

/**
 * Result of checking one database connection: its state and the message of the error, if any.
 */
public class ConnectionValidationResult {

	public final DbConnectionState connectionState;
	public final String exceptionMessage;

	public ConnectionValidationResult(DbConnectionState connectionState, String exceptionMessage) {
		this.connectionState = connectionState;
		this.exceptionMessage = exceptionMessage;
	}

	public ConnectionValidationResult(String connectionState, String exceptionMessage) {
		this(DbConnectionState.valueOf(connectionState), exceptionMessage);
	}
}
