package com.dynatrace.diagnostics.sdk.resources;

import com.dynatrace.diagnostics.sdk.units.CommonUnit;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formats a duration as days, hours, minutes and seconds, e.g. "1d 2h 5s" (units that are zero
 * are left out). The {@link Format} form takes a {@link Number} of seconds, or of milliseconds
 * when made with <code>withMillis</code>, which then also shows the milliseconds ("3min 4s 120ms").
 */
public class DurationFormat extends Format {

	private static final long serialVersionUID = 1L;

	private final boolean withMillis;

	public DurationFormat() {
		this(false);
	}

	public DurationFormat(boolean withMillis) {
		this.withMillis = withMillis;
	}

	/** The units a duration is split into, largest first, with their length in milliseconds. */
	private static final CommonUnit[] UNITS = { CommonUnit.Year, CommonUnit.Month, CommonUnit.Week, CommonUnit.Day, CommonUnit.Hour,
			CommonUnit.Minute, CommonUnit.Second, CommonUnit.Millisecond };
	private static final long[] UNIT_MILLIS = { 365L * 86400000L, 30L * 86400000L, 7L * 86400000L, 86400000L, 3600000L, 60000L, 1000L, 1L };

	/**
	 * A duration in seconds as days, hours, minutes and seconds, e.g. "1d 2h 5s".
	 * 
	 * @param seconds duration in seconds, not negative
	 */
	public static String formatDuration(long seconds) {
		return formatDuration(seconds * 1000L, CommonUnit.Day, false);
	}

	/**
	 * A duration in milliseconds split into units from <code>highestUnit</code> down to seconds,
	 * e.g. 604800000 with {@link CommonUnit#Week} is "1w", with {@link CommonUnit#Day} "7d".
	 */
	public static String formatDuration(long millis, CommonUnit highestUnit) {
		return formatDuration(millis, highestUnit, false);
	}

	/**
	 * Like {@link #formatDuration(long, CommonUnit)}, down to milliseconds when
	 * <code>withMillis</code>; units that are zero are left out, a zero duration shows as "0s"
	 * ("0ms").
	 */
	public static String formatDuration(long millis, CommonUnit highestUnit, boolean withMillis) {
		StringBuilder sb = new StringBuilder();
		if (millis < 0) {
			sb.append('-');
			millis = -millis;
		}
		int first = 0;
		while (first < UNITS.length - 2 && UNITS[first] != highestUnit) {
			first++;
		}
		int last = withMillis ? UNITS.length - 1 : UNITS.length - 2;
		long rest = millis;
		boolean any = false;
		for (int i = first; i <= last; i++) {
			long n = rest / UNIT_MILLIS[i];
			rest = rest % UNIT_MILLIS[i];
			if (n > 0) {
				sb.append(any ? " " : "").append(n).append(UNITS[i].getAbbreviation());
				any = true;
			}
		}
		if (!any) {
			sb.append(0).append(UNITS[last].getAbbreviation());
		}
		return sb.toString();
	}

	/** A duration in (fractional) milliseconds, down to whole milliseconds. */
	public static String formatDurationWithMillis(double millis, CommonUnit highestUnit) {
		return formatDuration(Math.round(millis), highestUnit, true);
	}

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (!(obj instanceof Number)) {
			throw new IllegalArgumentException("Cannot format given Object as a duration: " + obj);
		}
		long value = ((Number) obj).longValue();
		if (value < 0) {
			toAppendTo.append('-');
			value = -value;
		}
		toAppendTo.append(withMillis ? formatDuration(value, CommonUnit.Day, true) : formatDuration(value));
		return toAppendTo;
	}

	/**
	 * Reads back what {@link #format(Object)} wrote; returns a Long in the unit of this format.
	 */
	@Override
	public Object parseObject(String source, ParsePosition pos) {
		int i = pos.getIndex();
		long millis = 0;
		boolean any = false;
		boolean negative = false;
		if (i < source.length() && source.charAt(i) == '-') {
			negative = true;
			i++;
		}
		while (i < source.length()) {
			while (i < source.length() && source.charAt(i) == ' ') {
				i++;
			}
			int start = i;
			while (i < source.length() && Character.isDigit(source.charAt(i))) {
				i++;
			}
			if (start == i) {
				break;
			}
			long n = Long.parseLong(source.substring(start, i));
			int unit = -1;
			for (int u = 0; u < UNITS.length; u++) {
				String abbreviation = UNITS[u].getAbbreviation();
				if (source.startsWith(abbreviation, i) && (unit < 0 || abbreviation.length() > UNITS[unit].getAbbreviation().length())) {
					unit = u;
				}
			}
			if (unit < 0) {
				pos.setErrorIndex(i);
				return null;
			}
			i += UNITS[unit].getAbbreviation().length();
			millis += n * UNIT_MILLIS[unit];
			any = true;
		}
		if (!any) {
			pos.setErrorIndex(i);
			return null;
		}
		pos.setIndex(i);
		long value = withMillis ? millis : millis / 1000L;
		return Long.valueOf(negative ? -value : value);
	}
}
