package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BootstrapLogger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs to the named JDK logger and, as long as java.util.logging is not handed to the bootstrap
 * logger yet (early in the start), also to the bootstrap logger, so messages of the start reach
 * the framework log.
 */
final class LogMultiplexer {

	private final Logger logger;

	private LogMultiplexer(Logger logger) {
		this.logger = logger;
	}

	static LogMultiplexer create(String name) {
		return new LogMultiplexer(Logger.getLogger(name));
	}

	void info(String message) {
		log(Level.INFO, message);
	}

	void warn(String message) {
		log(Level.WARNING, message);
	}

	void severe(String message) {
		log(Level.SEVERE, message);
	}

	void log(Level level, String message) {
		logWithCause(level, message, null);
	}

	void logWithCause(Level level, String message, Throwable cause) {
		logger.log(level, message, cause);
		BootstrapLogger bootstrapLogger = BootstrapLogger.getLogger();
		if (!bootstrapLogger.isJdkLoggerSet()) {
			bootstrapLogger.log(level, message, cause);
		}
	}
}
