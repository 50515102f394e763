package com.dynatrace.diagnostics.bootstrap.hook;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.framework.log.FrameworkLog;
import org.eclipse.osgi.framework.log.FrameworkLogEntry;

/**
 * The log of the bootstrap hook. It runs before java.util.logging is set up, so it writes to the
 * framework log (or System.err while there is none) until a JDK logger is handed over with
 * {@link #initJdkLogger(Logger)}. Debug messages go to the framework log only while
 * {@value #DEBUG_PROPERTY} is set to true.
 */
public final class BootstrapLogger {

	static final String DEBUG_PROPERTY = "com.dynatrace.diagnostics.debugFixpackInstallation";

	private static final BootstrapLogger INSTANCE = new BootstrapLogger();

	private volatile FrameworkLog frameworkLog;
	private volatile Logger jdkLogger;

	private BootstrapLogger() {
	}

	public static BootstrapLogger getLogger() {
		return INSTANCE;
	}

	/**
	 * Lets the logger write to the given framework log.
	 */
	static BootstrapLogger create(FrameworkLog frameworkLog) {
		INSTANCE.frameworkLog = frameworkLog;
		return INSTANCE;
	}

	public boolean isJdkLoggerSet() {
		return jdkLogger != null;
	}

	/**
	 * From now on all messages go to the given logger.
	 */
	public void initJdkLogger(Logger logger) {
		jdkLogger = logger;
	}

	public void debug(String message) {
		log(Level.FINE, message, null);
	}

	public void info(String message) {
		log(Level.INFO, message, null);
	}

	public void warning(String message) {
		log(Level.WARNING, message, null);
	}

	public void log(Level level, String message) {
		log(level, message, null);
	}

	public void log(Level level, String message, Throwable throwable) {
		Logger logger = jdkLogger;
		if (logger != null) {
			logger.log(level, message, throwable);
			return;
		}
		if (level.intValue() < Level.INFO.intValue() && !Boolean.getBoolean(DEBUG_PROPERTY)) {
			return;
		}
		FrameworkLog log = frameworkLog;
		if (log != null) {
			log.log(new FrameworkLogEntry(BootstrapHook.BOOTSTRAP_HOOK_SYMBOLIC_NAME, toSeverity(level), 0, message, 0, throwable, null));
		} else {
			System.err.println(level + ": " + message);
			if (throwable != null) {
				throwable.printStackTrace();
			}
		}
	}

	private static int toSeverity(Level level) {
		if (level.intValue() >= Level.SEVERE.intValue()) {
			return FrameworkLogEntry.ERROR;
		} else if (level.intValue() >= Level.WARNING.intValue()) {
			return FrameworkLogEntry.WARNING;
		} else if (level.intValue() >= Level.INFO.intValue()) {
			return FrameworkLogEntry.INFO;
		}
		return FrameworkLogEntry.OK;
	}
}
