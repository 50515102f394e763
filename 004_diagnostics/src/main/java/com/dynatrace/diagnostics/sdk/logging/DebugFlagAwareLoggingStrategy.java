package com.dynatrace.diagnostics.sdk.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>
 * Strategy interface for logging if certain {@link DebugFlag}s are active.</br>
 * The implementation should check if the underlying logger is actually enabled and should perform lazy evaluation.
 * </p>
 */
public interface DebugFlagAwareLoggingStrategy {

	/**
	 * <p>
	 * Log message only if at least one of the registered flags are true.
	 * </p>
	 * 
	 * @param logger
	 *            where to do the logging at (must not be null!)
	 * @param level
	 *            level in which to log the message
	 * @param msg
	 *            the message to log
	 * @throws NullPointerException
	 */
	void debugLog(Logger logger, Level level, String msg);

	/**
	 * <p>
	 * merge all messages into one single log line, using the provided delimiter
	 * </p>
	 * 
	 * @param logger
	 *            where to do the logging at (must not be null!)
	 * @param level
	 *            level in which to log the message
	 * @param delimiter
	 *            delimiter to be inserted between all messages
	 * @param messages
	 *            1..n messages to log, must not be null!
	 * @throws NullPointerException
	 */
	void debugLogMerge(Logger logger, Level level, String delimiter, Object... messages);

	/**
	 * <p>
	 * Use format string for logging if at least one of the registered flags are true.
	 * </p>
	 * 
	 * @param logger
	 *            a logger
	 * @param level
	 *            the level
	 * @param format
	 *            the format
	 * @param args
	 *            the arguments
	 */
	void debugLogFormat(Logger logger, Level level, String format, Object... args);
}
