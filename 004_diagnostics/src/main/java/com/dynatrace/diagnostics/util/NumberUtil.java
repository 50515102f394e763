package com.dynatrace.diagnostics.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lenient number parsing: a missing or malformed value gives -1; a malformed one is logged (at FINE)
 * with the text it came from.
 */
public final class NumberUtil {

	private static final Logger logger = Logger.getLogger(NumberUtil.class.getName());

	private NumberUtil() {
	}

	/**
	 * @param value the text to parse, may be null
	 * @param context the text the value was taken from, for the log
	 * @return the value, -1 if it is null or no int
	 */
	public static int parseInt(String value, String context) {
		if (value == null) {
			return -1;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			logMalformed(value, context);
			return -1;
		}
	}

	/**
	 * @see #parseInt(String, String)
	 */
	public static long parseLong(String value, String context) {
		if (value == null) {
			return -1;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			logMalformed(value, context);
			return -1;
		}
	}

	/**
	 * @see #parseInt(String, String)
	 */
	public static float parseFloat(String value, String context) {
		if (value == null) {
			return -1;
		}
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			logMalformed(value, context);
			return -1;
		}
	}

	private static void logMalformed(String value, String context) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Malformed number '" + value + "' in '" + context + "'");
		}
	}
}
