/*
 * Gives three-way comparisons of numbers and nullable strings: negative when a sorts first, zero
 * when equal.
 */
package com.dynatrace.diagnostics.browser.util;

/**
 * Comparisons for sorting table rows.
 */
public class NumberUtil {

	public static int compareInt(int a, int b) {
		return Integer.compare(a, b);
	}

	public static int compareLong(long a, long b) {
		return Long.compare(a, b);
	}

	public static int compareDouble(double a, double b) {
		return Double.compare(a, b);
	}

	/**
	 * null sorts before any string.
	 */
	public static int compareString(String a, String b) {
		if (a == null) {
			// Two nulls are equal; compareString(null, "a") gives -1, the reverse gives 1.
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}
}
