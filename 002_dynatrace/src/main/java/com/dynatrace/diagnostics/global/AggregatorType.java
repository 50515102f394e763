package com.dynatrace.diagnostics.global;

/**
 * How measured values are combined over a time span. The ordinal travels in requests
 * ({@link #fromOrd(int)}): new constants go at the end.
 */
public enum AggregatorType {
	avg,
	sum,
	min,
	max,
	count,
	last,
	first;

	private static final AggregatorType[] VALUES = values();

	/**
	 * The type of the given ordinal, {@link #avg} for an ordinal out of range.
	 */
	public static AggregatorType fromOrd(int ordinal) {
		if (ordinal < 0 || ordinal >= VALUES.length) {
			return avg;
		}
		return VALUES[ordinal];
	}
}
