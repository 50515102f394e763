package com.dynatrace.diagnostics.sdk;

/**
 * Severity of a message shown to the user.
 */
public enum MessageType {
	Information,
	Warning,
	Error
}
