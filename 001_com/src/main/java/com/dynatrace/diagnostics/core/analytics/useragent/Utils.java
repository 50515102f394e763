package com.dynatrace.diagnostics.core.analytics.useragent;

/**
 * Checks for the values read from the user agent tables.
 */
final class Utils {

	private Utils() {
	}

	/**
	 * @return whether the value holds text, i.e. is neither null nor blank
	 */
	static boolean validString(String value) {
		return value != null && value.trim().length() > 0;
	}
}
