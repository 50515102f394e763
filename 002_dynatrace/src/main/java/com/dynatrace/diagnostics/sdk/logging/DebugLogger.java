/*
 * Wraps a java.util.logging Logger so that a message is emitted only when the logger's level
 * allows it and the predicate accepts the configured debug flags. Every public method runs that
 * check first and returns early, so formatting, boxing and varargs arrays are built only for
 * messages that will be written. Messages that pass go through one internal method, which adds the
 * optional prefix, picks a source class name and calls logp. Instances come from the builder
 * returned by useLogger or useLoggerOfThisClass.
 */
package com.dynatrace.diagnostics.sdk.logging;

import static com.dynatrace.diagnostics.util.modern.CallSite.getCallingClass;
import static com.dynatrace.diagnostics.util.modern.logging.LoggerFactory.makeWhileIgnoring;
import static org.apache.commons.lang3.Validate.notNull;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DebugLogger {
	private static final String DEBUG_PREFIX = "[DEBUG] ";
	private final Logger targetLogger;
	private final DebugLogPredicate debugLogPredicate;
	private final Iterable<DebugFlag> debugFlags;
	private final boolean determineLoggingClass;
	private boolean useDebugPrefix;
	protected static Logger log = Logger.getLogger(DebugLogger.class.getName()); 
	public static final String ERROR_FORMAT_STRING_PREFIX = "ERROR-FORMAT-STRING ";

	public static DebugLoggerBuilder useLogger(Logger logger) {
		return DebugLoggerBuilder.builder(logger);
	}

	public static DebugLoggerBuilder useLoggerOfThisClass() {
		Logger logger = makeWhileIgnoring(DebugLogger.class);
		return DebugLoggerBuilder.builder(logger);
	}

	DebugLogger(Logger logger, boolean debugLogPrefix, DebugLogPredicate debugFilter, Iterable<DebugFlag> debugFlags, boolean determineLoggingClass) {
		// Validate.notNull throws NullPointerException on null, so logger, predicate and flags are
		// never null afterwards. The flag iterable is kept as given and read again on every check.
		this.targetLogger = notNull(logger);
		this.debugLogPredicate = notNull(debugFilter);
		this.debugFlags = notNull(debugFlags);
		this.useDebugPrefix = debugLogPrefix;
		this.determineLoggingClass = determineLoggingClass;
	}

	public void debugLog(Level level, String msg) {
		if (!isLoggable(level)) {
			return;
		}
		debugLogInternal(level, msg, null);
	}

	public void debugLog(Level level, String msg, Throwable t){
		if (!isLoggable(level)) {
			return;
		}
		debugLogInternal(level, msg, t);
	}

	public void debugLogFormat(Level level, String format, Object ... values){
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, values);
	}

	/**
	 * Fixed-arity overloads like this one let a disabled call skip the array that the varargs
	 * overload would create at the call site.
	 */
	public void debugLogFormat(Level level, String format, Object value){
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value);
	}

	public void debugLogFormat(Level level, String format, Object value, Object value2){
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2);
	}

	public void debugLogFormat(Level level, String format, Object value, Object value2, Object value3){
		if (!isLoggable(level)) {
			return;
		}
		formatLog(level, format, value, value2, value3);
	}

	private void formatLog(Level level, String format, Object ... values) {
		// A missing or mistyped argument makes String.format throw an IllegalFormatException to
		// the caller, and nothing is logged. Extra arguments are ignored.
		String msg = String.format(format, values);
		debugLogInternal(level, msg, null);
	}

	private void debugLogInternal(Level level, String msg, Throwable throwable) {
		// For example, with the prefix on, the message x becomes [DEBUG] x.
		String logMsg = useDebugPrefix ? DEBUG_PREFIX + msg: msg;
		// The source class is either resolved through CallSite relative to this runtime class or
		// is simply the target logger's name.
		String loggingClass = determineLoggingClass ? getCallingClass(this.getClass()).getName() : targetLogger.getName();
		// The method name passed to logp is null. The throwable is null except when debugLog is
		// called with a Throwable.
		targetLogger.logp(level, loggingClass, null, logMsg, throwable);
	}

	public boolean isLoggable(Level level) {
		// The logger level is tested first, so the flags are not read when the level is already
		// rejected. For example, a logger at INFO returns false for FINE without iterating the
		// flags.
		return targetLogger.isLoggable(level) && debugLogPredicate.isLoggable(debugFlags);
	}

	/**
	 * Long and double overloads keep primitives unboxed until the check has passed; boxing happens
	 * on the formatLog call.
	 */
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
	
	public void info(String msg){
		// Still subject to the debug flags, unlike a plain Logger.info call.
		debugLog(Level.INFO, msg);
	}
}
