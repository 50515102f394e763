/*
 * Joins values into one string with the separator between each two, none before the first or after
 * the last; empty input gives an empty string.
 */
package com.dynatrace.diagnostics.util.collections;

import java.util.Collection;

/**
 * Joins the elements of arrays and collections into one string.
 */
public final class ArrayUtil {

	private ArrayUtil() {
	}

	public static String implode(Collection<?> values, String separator) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Object value : values) {
			// count++ > 0 is false only for the first element, so a, b, c with ", " give "a, b,
			// c"; null elements append as "null".
			if (count++ > 0) {
				sb.append(separator);
			}
			sb.append(value);
		}
		return sb.toString();
	}

	public static String implode(double[] values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public static String implode(int[] values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}
}
