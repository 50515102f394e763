package com.dynatrace.diagnostics.util;

/**
 * The one place the code reads the wall clock from.
 */
public final class TimeProvider {

	private TimeProvider() {
	}

	/**
	 * @return the current time in milliseconds since 1970-01-01 UTC
	 */
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
