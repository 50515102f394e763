package com.dynatrace.diagnostics.client.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular Expressions utilities.
 */
public class RegExUtils {

	private RegExUtils() {
		// not needed
	}

	private static class RegExGroupException extends Exception {

		private static final long serialVersionUID = 1L;

		public RegExGroupException(String message) {
			super(message);
		}
	}

	/**
	 * Get the first regexp group for a specified pattern
	 * 
	 * @param stringPattern
	 *            the pattern to match
	 * @param value
	 *            the value to match the pattern
	 * @return the first regexp group
	 * @throws RegExGroupException 
	 *             thrown if there is not a first regexp group for the specified
	 *             pattern
	 * @throws IllegalArgumentException 
	 *             thrown if pattern or value is null or empty
	 */
	public static String getFirstGroupForPattern(String stringPattern, String value) throws RegExGroupException, IllegalArgumentException {
		if (stringPattern == null || stringPattern.length() == 0) {
			throw new IllegalArgumentException("Pattern input is missing.");
		}

		if (value == null || value.length() == 0) {
			throw new IllegalArgumentException("Value is missing.");
		}

		// Try to get pattern group
		Pattern pattern = Pattern.compile(stringPattern);
		Matcher matcher = pattern.matcher(value);
		if (!matcher.find()) {
			throw new RegExGroupException("Not pattern match found.");
		} else if (matcher.groupCount() < 1) {
			throw new RegExGroupException("No group found for pattern.");
		}
		return matcher.group(1);
	}

}
