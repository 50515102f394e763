package com.dynatrace.diagnostics.core.ci.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Common utilities for ci data transfer object.
 * 
 *
 */
public final class DTOUtil {

	private DTOUtil() {
	}
	
	/**
	 * @see StringUtils#defaultIfEmpty(CharSequence, CharSequence)
	 * @param s
	 * @return
	 */
	public static String empty(String s) {
		return StringUtils.defaultIfEmpty(s, "");
	}
	
	/**
	 * trim to the number of chars and default to "" if empty
	 * @param s
	 * @param chars
	 * @return
	 */
	public static String emptyAndTrim(String s, int chars) {
		// Trimming runs first, so a null input stays null through left() and then becomes "". The
		// result is never null.
		return empty(trim(s, chars));
	}
	
	/**
	 * @see StringUtils#left(String, int)
	 * @param s
	 * @param chars
	 * @return
	 */
	public static String trim(String s, int chars) {
		return StringUtils.left(s, chars);
	}

}
