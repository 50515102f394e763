/*
 * Maps native agent log levels 0 to 8 to lower-case names. This resolver accepts every class, and
 * any level outside that range is reported as its number.
 */
package com.dynatrace.diagnostics.core.analytics.logging;

public class NativeLoggingResolver implements LoggingResolver {

	/**
	 * Levels rise from finest at 0 to severe at 6. Debug is 7 and none is 8, so debug's number
	 * sits above severe's.
	 */
	public static final int LOG_LEVEL_FINEST = 0;
	public static final int LOG_LEVEL_FINER = 1;
	public static final int LOG_LEVEL_FINE = 2;
	public static final int LOG_LEVEL_CONFIG = 3;
	public static final int LOG_LEVEL_INFO = 4;
	public static final int LOG_LEVEL_WARNING = 5;
	public static final int LOG_LEVEL_SEVERE = 6;
	public static final int LOG_LEVEL_DEBUG = 7;
	public static final int LOG_LEVEL_NONE = 8;

	public static final String LOG_LEVEL_FINEST_STR = "finest";
	public static final String LOG_LEVEL_FINER_STR = "finer";
	public static final String LOG_LEVEL_FINE_STR = "fine";
	public static final String LOG_LEVEL_CONFIG_STR = "config";
	public static final String LOG_LEVEL_INFO_STR = "info";
	public static final String LOG_LEVEL_WARNING_STR = "warning";
	public static final String LOG_LEVEL_SEVERE_STR = "severe";
	public static final String LOG_LEVEL_DEBUG_STR = "debug";
	public static final String LOG_LEVEL_NONE_STR = "none";

	@Override
	public boolean handlesClass(String classname) {
		// Accepts any class name, so this resolver never declines.
		return true;
	}

	/**
	 * Translates log levels as integer value to corresponding {@link String} representation.
	 * @param severity integer representing log level.
	 * @return {@link String} value of log level.
	 */
	@Override
	public String getLoggingLevelAsString(int severity) {
		// An out-of-range level comes back as decimal text, for example 9 gives "9" and -1 gives
		// "-1".
		switch (severity) {
			case LOG_LEVEL_FINEST:
				return LOG_LEVEL_FINEST_STR;
			case LOG_LEVEL_FINER:
				return LOG_LEVEL_FINER_STR;
			case LOG_LEVEL_FINE:
				return LOG_LEVEL_FINE_STR;
			case LOG_LEVEL_CONFIG:
				return LOG_LEVEL_CONFIG_STR;
			case LOG_LEVEL_INFO:
				return LOG_LEVEL_INFO_STR;
			case LOG_LEVEL_WARNING:
				return LOG_LEVEL_WARNING_STR;
			case LOG_LEVEL_SEVERE:
				return LOG_LEVEL_SEVERE_STR;
			case LOG_LEVEL_DEBUG:
				return LOG_LEVEL_DEBUG_STR;
			case LOG_LEVEL_NONE:
				return LOG_LEVEL_NONE_STR;
			default:
				return Integer.toString(severity);
		}
	}
}
