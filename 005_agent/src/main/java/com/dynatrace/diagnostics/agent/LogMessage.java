/*
 * Holds one log message together with its level.
 */
package com.dynatrace.diagnostics.agent;

class LogMessage {
	int logLevel;
	String message;

	public LogMessage(int logLevel, String message) {
		this.logLevel = logLevel;
		this.message = message;
	}
}
