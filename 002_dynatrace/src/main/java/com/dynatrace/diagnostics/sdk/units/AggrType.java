package com.dynatrace.diagnostics.sdk.units;

/**
 * How the values of a metric within one interval are combined. Stored and sent by ordinal, so the
 * order must not change.
 */
public enum AggrType {
	avg, min, max, sum, count, last, first;

	/**
	 * @return the type with the given ordinal
	 * @throws ArrayIndexOutOfBoundsException if no type has it
	 */
	public static AggrType fromOrdinal(int ordinal) {
		return values()[ordinal];
	}
}
