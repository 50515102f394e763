package com.dynatrace.diagnostics.sdk.units;

/**
 * The rate a measure's values are shown at by default: none, per PurePath interval (10 s), per
 * second, minute or hour. The ordinal is written to stored data: new constants go at the end.
 */
public enum Rate {
	none(0),
	purepath(10 * 1000L),
	s(1000L),
	min(60 * 1000L),
	h(60 * 60 * 1000L);

	private static final Rate[] VALUES = values();

	private final long millis;

	private Rate(long millis) {
		this.millis = millis;
	}

	/**
	 * Length of the rate's period, 0 for {@link #none}.
	 */
	public long getMillis() {
		return millis;
	}

	/**
	 * The rate of the given ordinal, {@link #none} for an ordinal out of range.
	 */
	public static Rate fromOrd(int ordinal) {
		if (ordinal < 0 || ordinal >= VALUES.length) {
			return none;
		}
		return VALUES[ordinal];
	}
}
