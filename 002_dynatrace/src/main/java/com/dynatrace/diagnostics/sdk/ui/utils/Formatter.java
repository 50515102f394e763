package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.sdk.resources.DurationFormat;

import java.text.Format;

/**
 * Formats values for display with a {@link Format} (without one, a value shows its own text); a missing value (<code>null</code>), a value
 * the format cannot take, and - where the formatter is made with <code>negativeIsInvalid</code> -
 * a negative number show as the invalid text instead.
 */
public class Formatter {

	private final Format format;
	private final boolean negativeIsInvalid;
	private final String invalidText;

	public Formatter(Format format, boolean negativeIsInvalid, String invalidText) {
		this.format = format;
		this.negativeIsInvalid = negativeIsInvalid;
		this.invalidText = invalidText;
	}

	public String format(Object value) {
		return format(value, negativeIsInvalid);
	}

	/**
	 * @param checkNegative whether a negative number shows as the invalid text
	 */
	public String format(Object value, boolean checkNegative) {
		if (value == null) {
			return invalidText;
		}
		if (checkNegative && value instanceof Number && ((Number) value).doubleValue() < 0) {
			return invalidText;
		}
		try {
			return format == null ? value.toString() : format.format(value);
		} catch (IllegalArgumentException e) {
			return invalidText;
		}
	}

	public Format getFormat() {
		return format;
	}

	public String getInvalidMarker() {
		return invalidText;
	}

	/**
	 * A time span in milliseconds as days, hours, minutes and seconds ("-" when negative).
	 */
	public static String formatTime(long millis) {
		if (millis < 0) {
			return "-";
		}
		return DurationFormat.formatDuration(millis / 1000L);
	}
}
