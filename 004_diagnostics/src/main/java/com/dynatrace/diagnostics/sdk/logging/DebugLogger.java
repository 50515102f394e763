/*
 * Writes to a JDK Logger only when the logger accepts the level and the predicate accepts the
 * debug flags. Each public method calls isLoggable first, and only then formats, boxes and builds
 * the message. debugLogInternal adds an optional debug marker and thread name before calling logp.
 * Instances come from DebugLoggerBuilder through useLogger or useLoggerOfThisClass.
 */
package com.dynatrace.diagnostics.sdk.logging;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.CallSite;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

public class DebugLogger {

	private static final String DEBUG_PREFIX = "[DEBUG] ";
	private final Logger targetLogger;
	private final DebugLogPredicate debugLogPredicate;
	private final Iterable<DebugFlag> debugFlags;
	private final boolean determineLoggingClass;
	private boolean useDebugPrefix;
	private boolean useThreadNamePrefix;

	protected static Logger log = Logger.getLogger(DebugLogger.class.getName());

	public static final String ERROR_FORMAT_STRING_PREFIX = "ERROR-FORMAT-STRING ";

	public static DebugLoggerBuilder useLogger(Logger logger) {
		return DebugLoggerBuilder.builder(logger);
	}

	public static DebugLoggerBuilder useLoggerOfThisClass() {
		Logger logger = LoggerFactory.makeWhileIgnoring(DebugLogger.class);
		return DebugLoggerBuilder.builder(logger);
	}

	DebugLogger(Logger targetLogger, boolean debugLogPrefix, boolean useThreadNamePrefix,
	DebugLogPredicate debugFilter, Iterable<DebugFlag> debugFlags, boolean determineLoggingClass) {
		// Validate.notNull throws NullPointerException on null, so a misconfigured logger fails
		// when it is built rather than on its first log call.
		this.targetLogger = Validate.notNull(targetLogger);
		this.debugLogPredicate = Validate.notNull(debugFilter);
		this.debugFlags = Validate.notNull(debugFlags);
		this.useDebugPrefix = debugLogPrefix;
		this.useThreadNamePrefix = useThreadNamePrefix;
		this.determineLoggingClass = determineLoggingClass;
	}

	public void debugLog(Level level, String msg) {
		if (!isLoggable(level)) {
			return;
		}
		debugLogInternal(level, msg, null);
	}

	/**
	 * The throwable is passed through logp and attached to the record.
	 */
	public void debugLog(Level level, String msg, Throwable t) {
		if (!isLoggable(level)) {
			return;
		}
		debugLogInternal(level, msg, t);
	}

	public void debugLogFormat(Level level, String format, Object... values) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, values);
	}

	/**
	 * Fixed-arity and primitive overloads delay the varargs array and any boxing until after the
	 * level and flag check has passed.
	 */
	public void debugLogFormat(Level level, String format, Object value) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value);
	}

	public void debugLogFormat(Level level, String format, Object value, Object value2) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2);
	}

	public void debugLogFormat(Level level, String format, Object value, Object value2, Object value3) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2, value3);
	}

	private void formatLog(Level level, String format, Object... values) {
		// Runs only after isLoggable has passed; a format that does not fit its arguments throws
		// IllegalFormatException to the caller.
		String msg = String.format(format, values);
		debugLogInternal(level, msg, null);
	}

	private void debugLogInternal(Level level, String msg, Throwable throwable) {
		StringBuilder sb = new StringBuilder();

		if (useDebugPrefix) {
			sb.append(DEBUG_PREFIX);
		}

		if (useThreadNamePrefix) {
			final String threadName = Thread.currentThread().getName();
			sb.append('[').append(threadName).append(']').append(' ');
		}

		sb.append(msg);

		// For example, msg "x" on thread "main" with both prefixes enabled gives "[DEBUG] [main]
		// x".
		String logMsg = sb.toString();

		// The source class is either the caller found through CallSite or, by default, the
		// logger's name; the source method is left null.
		String loggingClass = this.determineLoggingClass ? CallSite.getCallingClass(this.getClass()).getName() : targetLogger.getName();

		targetLogger.logp(level, loggingClass, null, logMsg, throwable);
	}

	public boolean isLoggable(Level level) {
		// Level check first, so the flags are scanned only when the logger accepts the level.
		return targetLogger.isLoggable(level) && debugLogPredicate.isLoggable(debugFlags);
	}

	public void debugLogFormat(Level level, String format, long value) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value);
	}

	public void debugLogFormat(Level level, String format, long value, long value2) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2);
	}

	public void debugLogFormat(Level level, String format, Object value, long value2) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2);
	}

	public void debugLogFormat(Level level, String format, long value, Object value2) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2);
	}

	public void debugLogFormat(Level level, String format, long value, long value2, long value3) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2, value3);
	}

	public void debugLogFormat(Level level, String format, Object value, long value2, long value3) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2, value3);
	}

	public void debugLogFormat(Level level, String format, Object value, Object value2, long value3) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2, value3);
	}

	public void debugLogFormat(Level level, String format, long value, long value2, double value3) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2, value3);
	}

	public void debugLogFormat(Level level, String format, Object value, long value2, Object value3) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2, value3);
	}

	public void debugLogFormat(Level level, String format, double value) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value);
	}

	public void debugLogFormat(Level level, String format, Object value, double value2) {
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2);
	}

	/**
	 * Still gated by the debug flags, not only by INFO being enabled.
	 */
	public void info(String msg) {
		debugLog(Level.INFO, msg);
	}

}
