/*
 * Parses yes/no option values to booleans, ignoring case and surrounding spaces; null, empty or
 * other text throws ArgumentParsingException.
 */
package com.dynatrace.diagnostics.cmd.migration.args;

public class YesNo {

	private YesNo() {
		// hide constructor for utility classes
	}

	public static boolean parse(final String value) {
		if (value == null || value.isEmpty()) {
			throw new ArgumentParsingException("Missing yes/no value! Found: " + value);
		}

		if ("yes".equalsIgnoreCase(value.trim())) {
			return true;
		} else if ("no".equalsIgnoreCase(value.trim())) {
			return false;
		} else {
			throw new ArgumentParsingException("Invalid yes/no value! Found: " + value);
		}
	}

}
