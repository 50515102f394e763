/*
 * Logs health-check messages through java.util.logging and prefixes each one with a tab for every
 * current nesting level. One static counter holds that level for all callers, so each
 * increaseIndentation should be paired with a decreaseIndentation once the nested steps end. Debug
 * variants print only while UEMHealthChecker.DEBUG is set, and they always log without
 * indentation.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck.util;

import com.dynatrace.diagnostics.server.shared.uemhealthcheck.UEMHealthChecker;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility for logging
 * 
 */
public class HealthCheckLogUtil {

	private static int indentation = 0;

	public static void log(Logger logger, Level level, String message, Throwable t) {
		logWithIndentation(logger, level, message, t, indentation);
	}

	public static void log(Logger logger, Level level, String message) {
		logWithIndentation(logger, level, message, null, indentation);
	}

	public static void increaseIndentation() {
		indentation++;
	}

	public static void decreaseIndentation() {
		// Floors at zero, so an unpaired decrease leaves the level at 0.
		if (indentation > 0)
			indentation--;
	}

	private static void logWithIndentation(Logger logger, Level level,
			String message, Throwable t, int nrOfTabs) {
		if (logger.isLoggable(level)) {
			String logMessage = "";
			for (int i = 0; i < nrOfTabs; i++)
				logMessage += "\t";
			logMessage += message;
			logger.log(level, logMessage, t);
		}
	}

	public static void logDebugMessage(Logger logger, String message, Throwable t) {
		if (UEMHealthChecker.DEBUG)
			logWithIndentation(logger, Level.SEVERE, message, t, 0);
	}

	public static void logDebugMessage(Logger logger, String message) {
		if (UEMHealthChecker.DEBUG)
			logWithIndentation(logger, Level.INFO, message, null, 0);
	}
}
