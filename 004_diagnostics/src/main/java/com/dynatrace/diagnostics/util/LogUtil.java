package com.dynatrace.diagnostics.util;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {

	private static final String SUPPRESSING_THIS_WARNING_FOR_ANOTHER = " Suppressing this warning for another ";

	private static final Logger myLog = Logger.getLogger(LogUtil.class.getName());

	/**
	 * Property to change the min interval between log messages (in millisecs).
	 */
	public static final String PROPERTY_LOG_THROTTLE_INTERVAL = "com.dynatrace.diagnostics.logThrottleInterval";

	/**
	 * Read once at class load. Setting the property later has no effect.
	 */
	private static final boolean THROTTLING_DISABLED = Boolean.getBoolean("com.dynatrace.diagnostics.disableLogThrottling");

	/**
	 * Parse the String and return the corresponding log level.
	 * For example "FINE" can be parsed to java.util.logging.Level.FINE.
	 * 
	 * @see Level#parse(String)
	 */
	public static final DebugFlagUtils.Parser<Level> LOG_LEVEL_PARSER = new DebugFlagUtils.Parser<Level>() {

		@Override
		public Level parse(String value) throws Exception {
			return Level.parse(value);
		}
	};

	/*
	 * interval in ms to throttle log messages.
	 * By default 60sec, can be changed by a system property.
	 */
	private static long logInterval  =  TimeUnit.SECONDS.toMillis(60);

	static {
		// check for a property to set different logInterval
		updateLogIntervalByProperty();
	}

	/**
	 * log throttled error message.
	 * @see #PROPERTY_LOG_THROTTLE_INTERVAL
	 *
	 * @param logger the logger to log too
	 * @param logLevel the log level. The message is only logged if the logLevel is enabled.
	 * @param lastTimestamp
	 *            timestamp when the method was called last
	 * @param message
	 *            printed message.
	 * @return <code>true</code> if the method would actual log to log too.
	 **/
	public static boolean logThrottledErrorMessage(Logger logger, Level logLevel,
			final AtomicLong lastTimestamp, String message) {
		if (logger != null && logLevel != null && lastTimestamp != null && message != null) {
			// A fresh AtomicLong of 0 lets the first message through, because the difference is
			// the whole epoch time.
			if (wouldLogThrotteled(logger, logLevel, lastTimestamp)) {
				// reset timer
				// change the count to current timestamp if it is expired
				lastTimestamp.set(System.currentTimeMillis());

				// Example output: "msg Suppressing this warning for another 60000 ms."
				logger.log(logLevel, message + SUPPRESSING_THIS_WARNING_FOR_ANOTHER + logInterval + " ms.");
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * log throttled error message.
	 * @see #PROPERTY_LOG_THROTTLE_INTERVAL
	 *
	 * @param logger the logger to log too
	 * @param logLevel the log level. The message is only logged if the logLevel is enabled.
	 * @param lastTimestamp
	 *            timestamp when the method was called last
	 * @param message
	 *            printed message.
	 * @param throwable
	 *            the printed throwable.
	 * @return <code>true</code> if the method would actual log to the log, <code>false</code> if it was throttled.
	 **/
	public static boolean logThrottledErrorMessage(Logger logger, Level logLevel,
			final AtomicLong lastTimestamp, String message, Throwable throwable) {
		if (logger != null && logLevel != null && lastTimestamp != null && message != null) {
			if (wouldLogThrotteled(logger, logLevel, lastTimestamp)) {
				// reset timer
				// change the count to current timestamp if it is expired
				lastTimestamp.set(System.currentTimeMillis());

				logger.log(logLevel, message + SUPPRESSING_THIS_WARNING_FOR_ANOTHER + logInterval + " ms.",
						throwable);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * @param logger
	 *            the logger which decides to throttle
	 * @param logLevel the log level. The message is only logged if the logLevel is enabled.
	 * @param lastTimestamp
	 *            timestamp when the method was called last
	 * @return true if the method would actual log too, false if it would be throttled.
	 */
	public static boolean wouldLogThrotteled(Logger logger, Level logLevel, final AtomicLong lastTimestamp) {
		if (logger != null && logLevel != null && lastTimestamp != null) {
			// With throttling disabled, the result is true even for a level the logger would not
			// log, and the stamp is never touched.
			if (THROTTLING_DISABLED) {
				return true;
			}

			long diff = System.currentTimeMillis() - lastTimestamp.get();

			// Both conditions are required: a disabled level reports false and never advances the
			// stamp.
			if (diff >= logInterval && logger.isLoggable(logLevel)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * @param logger
	 *            the logger which decides to throttle
	 * @param logLevel the log level. The message is only logged if the logLevel is enabled.
	 * @param lastTimestamp
	 *            timestamp when the method was called last
	 * @param logInterval
	 *            the interval
	 * @param timeUnit the time unit for the interval
	 * @return <code>true</code> if the method would actual log too. Otherwise returns <code>false</code> (it would
	 *         not log), because of interval.
	 */
	public static boolean wouldLogThrotteled(Logger logger, Level logLevel, final AtomicLong lastTimestamp,
			long logInterval, TimeUnit timeUnit) {
		// Unlike the overload above, this one uses its own interval rather than logInterval and
		// advances the stamp itself. The compareAndSet result is not checked: every caller that
		// passes the test gets true.
		if (logger != null && logLevel != null && lastTimestamp != null) {
			if (THROTTLING_DISABLED) {
				return true;
			}

			long theLastTimestamp = lastTimestamp.get();
			long now = System.currentTimeMillis();
			long diff = now - theLastTimestamp;

			if (diff >= timeUnit.toMillis(logInterval) && logger.isLoggable(logLevel)) {
				lastTimestamp.compareAndSet(theLastTimestamp, now);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}


	/**
	 * Returns the message to add at the end of a throttled log message.
	 *
	 * @param interval
	 *            the interval length
	 * @param unit
	 *            time unit of the interval
	 * @return the description message
	 */
	public static String getSuppressMessage(long interval, TimeUnit unit) {
		// TimeUnit prints its enum name, e.g. (5, MINUTES) gives " Suppressing this warning for
		// another 5 MINUTES".
		return SUPPRESSING_THIS_WARNING_FOR_ANOTHER + interval + " " + unit;
	}

	/**
	 * Updates the log interval by property. Use it if the property changed to ensure that the new interval is used.
	 * @return the effective interval
	 */
	public static long updateLogIntervalByProperty() {
		String prop = System.getProperty(PROPERTY_LOG_THROTTLE_INTERVAL);

		if (prop != null) {
			try {
				// A negative number parses but is ignored by setLogInterval. The info message then
				// reports the unchanged interval.
				LogUtil.setLogInterval(Long.parseLong(prop));
				myLog.info("set logThrottle interval to " + logInterval + "ms.");
			} catch (NumberFormatException e) {
				myLog.warning("invalid value for logThrottle interval ('" + PROPERTY_LOG_THROTTLE_INTERVAL + "'): "
						+ prop);
			}
		}
		return logInterval;
	}


	/**
	 * Sets the log interval for printing.
	 *
	 * @param minInterval
	 *            in ms
	 */
	public static void setLogInterval(long minInterval) {
		// Negative values are ignored. Zero makes every message pass the time check.
		if (minInterval >= 0) {
			logInterval = minInterval;
		}
	}

	/**
	 * @return the minimum log interval in ms.
	 */
	public static long getMinimumLogInterval() {
		return logInterval;
	}

	/**
	 * @return full class name and line where the method was originally called.
	 */
	public static String getCallerMethodName() {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if (stackTrace != null && stackTrace.length > 3) {
			// Index 3 skips getStackTrace, this method and its direct caller, so it names the
			// caller's caller. The length check covers JVMs that omit frames.
			StackTraceElement caller = stackTrace[3];
			return caller.getClassName() + "." + caller.getMethodName() + "() : " + caller.getLineNumber();
		} else {
			return null;
		}
	}
}
