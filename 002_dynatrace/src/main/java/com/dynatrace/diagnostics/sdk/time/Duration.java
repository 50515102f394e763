/*
 * An immutable value paired with a TimeUnit, built only through the static factories. Equality and
 * hash compare value and unit exactly as given, so one minute and sixty seconds are not equal,
 * although toMillis gives 60000 for both.
 */
package com.dynatrace.diagnostics.sdk.time;

import java.util.concurrent.TimeUnit;

/**
 * A span of time: a value in a time unit. Equal when value and unit are equal.
 */
public final class Duration {

	private final long value;
	private final TimeUnit unit;

	private Duration(long value, TimeUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	public static Duration of(long value, TimeUnit unit) {
		return new Duration(value, unit);
	}

	public static Duration inMillis(long value) {
		return new Duration(value, TimeUnit.MILLISECONDS);
	}

	public static Duration inSeconds(long value) {
		return new Duration(value, TimeUnit.SECONDS);
	}

	public static Duration inMinutes(long value) {
		return new Duration(value, TimeUnit.MINUTES);
	}

	public static Duration inHours(long value) {
		return new Duration(value, TimeUnit.HOURS);
	}

	public static Duration inDays(long value) {
		return new Duration(value, TimeUnit.DAYS);
	}

	public long getValue() {
		return value;
	}

	public TimeUnit getUnit() {
		return unit;
	}

	public long toMillis() {
		// TimeUnit.toMillis saturates at Long.MAX_VALUE or Long.MIN_VALUE instead of wrapping when
		// the millisecond count overflows.
		return unit.toMillis(value);
	}

	@Override
	public int hashCode() {
		return 31 * Long.hashCode(value) + unit.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Duration)) {
			return false;
		}
		Duration other = (Duration) obj;
		return value == other.value && unit == other.unit;
	}

	@Override
	public String toString() {
		// Lower-cases the unit name, so inSeconds(5) prints "5 seconds".
		return value + " " + unit.name().toLowerCase();
	}
}
