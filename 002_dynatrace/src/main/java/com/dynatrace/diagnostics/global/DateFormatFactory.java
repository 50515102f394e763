package com.dynatrace.diagnostics.global;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Creates date formats for the default locale. A {@link DateFormat} is not thread-safe, so every
 * call returns a new instance that the caller may keep for its own thread.
 */
public final class DateFormatFactory {

	private DateFormatFactory() {
	}

	/** @return the date format of the default style */
	public static DateFormat getDateFormat() {
		return DateFormat.getDateInstance();
	}

	/** @param style a style of {@link DateFormat}, e.g. {@link DateFormat#SHORT} */
	public static DateFormat getDateFormat(int style) {
		return DateFormat.getDateInstance(style);
	}

	/** @param pattern a {@link SimpleDateFormat} pattern */
	public static DateFormat getDateFormat(String pattern) {
		return new SimpleDateFormat(pattern);
	}

	/** @return the time format of the default style */
	public static DateFormat getTimeFormat() {
		return DateFormat.getTimeInstance();
	}

	/** @param style a style of {@link DateFormat} */
	public static DateFormat getTimeFormat(int style) {
		return DateFormat.getTimeInstance(style);
	}

	/** @return the date and time format of the default styles */
	public static DateFormat getDateTimeFormat() {
		return DateFormat.getDateTimeInstance();
	}

	/** @param dateStyle a style of {@link DateFormat} for the date, timeStyle for the time */
	public static DateFormat getDateTimeFormat(int dateStyle, int timeStyle) {
		return DateFormat.getDateTimeInstance(dateStyle, timeStyle);
	}
}
