package com.dynatrace.diagnostics.sdk.units;

/**
 * The rate a measure's values are shown at by default: none, per PurePath interval (10 s), per
 * second, minute or hour. The ordinal is written to stored data: new constants go at the end.
 */
public enum Rate {
	none(0, "none"),
	purepath(10 * 1000L, "per 10 seconds"),
	s(1000L, "per second"),
	min(60 * 1000L, "per minute"),
	h(60 * 60 * 1000L, "per hour");

	private static final Rate[] VALUES = values();

	private final long millis;
	private final String text;

	private Rate(long millis, String text) {
		this.millis = millis;
		this.text = text;
	}

	/**
	 * Length of the rate's period, 0 for {@link #none}.
	 */
	long getMillis() {
		return millis;
	}

	/**
	 * The text a rate choice shows.
	 */
	public String stringify() {
		return text;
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
