package com.dynatrace.diagnostics.sdk.units;

/**
 * The kind of an {@link AggregationType}. The ordinal is written to stored and sent data
 * ({@link #fromOrd(int)}): new constants go at the end. Pct is a percentile given by the
 * type's parameter, Pct100 the distribution of all percentiles from 0 to 100.
 */
public enum Aggregation {
	Avg, Min, Max, Sum, Count, Last, Pct, Pct100;

	private static final Aggregation[] VALUES = values();

	/**
	 * @throws ArrayIndexOutOfBoundsException if no constant has the ordinal
	 */
	public static Aggregation fromOrd(int ordinal) {
		return VALUES[ordinal];
	}
}
