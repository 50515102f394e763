package com.dynatrace.diagnostics.global;

/**
 * How the server is to go down: stop, or stop and start again.
 */
public enum ShutdownType {
	shutdown,
	restart
}
