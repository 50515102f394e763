/*
 * Reads JVM system properties as strings, booleans, ints, longs or values of a caller's parser,
 * falling back to the default when the property is unset and, for the number and parser readers,
 * when the text does not parse; such failures are logged as warnings naming the key, raw value and
 * default.
 */
package com.dynatrace.diagnostics.util;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reads system properties with a default value for properties that are not set or cannot be parsed.
 */
public final class SystemPropertyUtil {

	private static final Logger log = Logger.getLogger(SystemPropertyUtil.class.getName());

	private SystemPropertyUtil() {
	}

	public static String getStringSystemProperty(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	/**
	 * "true" or "yes" (case ignored) give true, any other set value false.
	 */
	public static boolean getBooleanSystemProperty(String key, boolean defaultValue) {
		String value = System.getProperty(key);
		// An unset or blank value keeps the default; any other value that is not true or yes gives
		// false, e.g. "1" gives false.
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		value = value.trim();
		return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
	}

	public static int getIntSystemProperty(String key, int defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Trimmed first so " 42 " reads as 42; an empty value fails here and is logged, unlike
			// in the boolean reader.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			logInvalid(key, value, defaultValue);
			return defaultValue;
		}
	}

	public static long getLongSystemProperty(String key, long defaultValue) {
		String value = System.getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			logInvalid(key, value, defaultValue);
			return defaultValue;
		}
	}

	public static <T> T getGenericSystemProperty(String key, T defaultValue, DebugFlagUtils.Parser<T> parser) {
		String value = System.getProperty(key);
		// Only an unset or empty value keeps the default silently; a blank value is trimmed to
		// empty and handed to the parser.
		if (value == null || value.isEmpty()) {
			return defaultValue;
		}
		try {
			return parser.parse(value.trim());
		} catch (Exception e) {
			logInvalid(key, value, defaultValue);
			return defaultValue;
		}
	}

	private static void logInvalid(String key, String value, Object defaultValue) {
		if (log.isLoggable(Level.WARNING)) {
			log.warning("Invalid value '" + value + "' of system property '" + key + "', using " + defaultValue);
		}
	}
}
