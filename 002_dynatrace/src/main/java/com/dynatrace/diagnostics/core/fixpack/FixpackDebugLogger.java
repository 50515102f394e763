/*
 * Builds debug loggers that wrap the given logger and write only while a named debug flag is
 * active.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.sdk.logging.DebugLogger;

import java.util.logging.Logger;

public class FixpackDebugLogger {
	public static DebugLogger createFixpackDebugLoggerFor(Logger logger) {
		return DebugLogger.useLogger(logger).logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.debugFixpackInstallation");
	}

	/**
	 * Same as above, but either of two debug flags turns the logging on.
	 */
	public static DebugLogger createClientFixpackDebugLoggerFor(Logger logger) {
		return DebugLogger.useLogger(logger).logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.debugFixpackInstallation", "com.dynatrace.diagnostics.debugClientUpdate");
	}
}
