/*
 * Null-safe comparison helpers that return the usual negative, zero or positive result. Each
 * reference overload hands any pair containing a null to nullOrder, so null sorts first, and
 * compareObject picks the number, string or natural-order comparison that fits both values. The
 * primitive overloads delegate to the wrapper classes' compare methods.
 */
package com.dynatrace.diagnostics.sdk.ui.utils;

import java.util.Date;

/**
 * Null-safe comparisons for table sorting: <code>null</code> sorts before any value; strings
 * compare case-insensitively.
 */
public final class CompareUtils {

	private CompareUtils() {
	}

	public static int compareDouble(double d1, double d2) {
		return Double.compare(d1, d2);
	}

	public static int compareFloat(float f1, float f2) {
		return Float.compare(f1, f2);
	}

	public static int compareInt(int i1, int i2) {
		return Integer.compare(i1, i2);
	}

	public static int compareLong(long l1, long l2) {
		return Long.compare(l1, l2);
	}

	public static int compareBoolean(boolean b1, boolean b2) {
		return Boolean.compare(b1, b2);
	}

	public static int compareString(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return nullOrder(s1, s2);
		}
		int c = s1.compareToIgnoreCase(s2);
		// Ties in the case-insensitive order are broken on exact case, so "A" sorts before "a" (65
		// < 97) and only identical strings give 0.
		return c != 0 ? c : s1.compareTo(s2);
	}

	/** Compares as {@link #compareStringArray(String[], String[])}. */
	public static int compareString(String[] a1, String[] a2) {
		return compareStringArray(a1, a2);
	}

	public static int compareStringArray(String[] a1, String[] a2) {
		if (a1 == null || a2 == null) {
			return nullOrder(a1, a2);
		}
		for (int i = 0; i < Math.min(a1.length, a2.length); i++) {
			int c = compareString(a1[i], a2[i]);
			if (c != 0) {
				return c;
			}
		}
		// When every shared element is equal, the shorter array sorts first: {"a"} comes before
		// {"a", "b"}.
		return Integer.compare(a1.length, a2.length);
	}

	public static int compareDate(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			return nullOrder(d1, d2);
		}
		return d1.compareTo(d2);
	}

	public static <E extends Enum<E>> int compareEnum(E e1, E e2) {
		if (e1 == null || e2 == null) {
			return nullOrder(e1, e2);
		}
		return e1.compareTo(e2);
	}

	/**
	 * Compares comparable values by their natural order, numbers by value and anything else by its
	 * text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compareObject(Object o1, Object o2) {
		if (o1 == null || o2 == null) {
			return nullOrder(o1, o2);
		}
		if (o1 instanceof Number && o2 instanceof Number) {
			// Mixed number types compare by value, so Integer 3 and Long 3 give 0.
			return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
		}
		if (o1 instanceof String && o2 instanceof String) {
			return compareString((String) o1, (String) o2);
		}
		// Requiring the same class keeps compareTo from seeing a foreign type; all other pairs
		// compare by their toString text.
		if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
			return ((Comparable) o1).compareTo(o2);
		}
		return compareString(o1.toString(), o2.toString());
	}

	public static boolean areEqual(Object o1, Object o2) {
		return o1 == null ? o2 == null : o1.equals(o2);
	}

	private static int nullOrder(Object o1, Object o2) {
		// This is reached only when at least one side is null, so a non-null o1 means o2 is null.
		if (o1 == null) {
			return o2 == null ? 0 : -1;
		}
		return 1;
	}
}
