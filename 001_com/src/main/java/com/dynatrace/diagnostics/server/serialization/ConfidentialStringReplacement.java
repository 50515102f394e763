package com.dynatrace.diagnostics.server.serialization;

/**
 * Stands in for a confidential string sent to someone who may not read it: the whole string is
 * replaced by one marker, which tells a receiver that the value was withheld.
 */
public final class ConfidentialStringReplacement {

	/** What a withheld string reads as. */
	public static final String REPLACEMENT = "*****";

	private ConfidentialStringReplacement() {
	}

	/** The marker in place of the string; null stays null. */
	public static String replace(String string) {
		return string == null ? null : REPLACEMENT;
	}

	/** Whether the string is a withheld value. */
	public static boolean isConfidential(String string) {
		return REPLACEMENT.equals(string);
	}
}
