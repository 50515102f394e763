package com.dynatrace.diagnostics.util.modern;

/**
 * String helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * @return whether the string is null or holds only whitespace
	 */
	public static boolean isTrimmedEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
