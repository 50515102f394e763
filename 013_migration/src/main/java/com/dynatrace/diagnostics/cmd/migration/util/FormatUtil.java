package com.dynatrace.diagnostics.cmd.migration.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

public class FormatUtil {
	private static final DecimalFormatSymbols decFormatSym;
	private static final DecimalFormat decFormat;
	private static final SimpleDateFormat dateFormat;

	private static final String FILENAME_FORMAT= "yyyy-MM-dd_HH.mm.ss";
	private static final SimpleDateFormat FILENAME_DATEFORMAT= new SimpleDateFormat(FILENAME_FORMAT);
	
	private static final String LOG_ENTRY_FORMAT= "yyyy-MM-dd HH:mm:ss";
	private static final TimeZone TOOL_TIMEZONE= TimeZone.getTimeZone("UTC");
	
	/**
	 * Creates a new {@link SimpleDateFormat} suitable for formatting the current date-time when creating a
	 * new log statement.
	 * UTC is used as timezone because in real deployment scenarios users are unlikely to recognize which timezone this was executed.
	 */
	public static SimpleDateFormat getLogEntryFormatter() {
		// A new instance on each call, because SimpleDateFormat is not thread-safe. The caller
		// owns it.
		SimpleDateFormat sdf= new SimpleDateFormat(LOG_ENTRY_FORMAT);
		sdf.setTimeZone(TOOL_TIMEZONE);
		return sdf;
	}
	
	
	/**
	 * Formats a Date suitable for use as part of a filename. Should contain no fatures that aren't valid for files across all possible OSes. 
	 * @param d A non-null Date
	 * @return Date formatted according to format "2016-09-19_09.14.11"
	 */
	public static String getFileNameDateTime(Date d) {
		if (d == null)
			throw new IllegalArgumentException("date cannot be null!");
		
		// A fresh UTC formatter keeps this method unsynchronized and independent of the host time
		// zone. Dots replace colons, which Windows does not allow in file names.
		SimpleDateFormat sdf= new SimpleDateFormat(FILENAME_FORMAT);
		sdf.setTimeZone(TOOL_TIMEZONE);
		
		return sdf.format(d);
	}
	
	static {
		decFormatSym= new DecimalFormatSymbols();
		// Only the grouping symbol is overridden; other symbols follow the default locale. With
		// the usual pattern, 1234567 becomes "1 234 567".
		decFormatSym.setGroupingSeparator(' ');
		
		decFormat= new DecimalFormat();
		decFormat.setDecimalFormatSymbols(decFormatSym);
		
		// No time zone is set, so unlike the UTC formatters this uses the JVM default zone. Z
		// prints the offset, e.g. +0100.
		dateFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	}
	
	/** Formats a number according to the JVMs default locale.
	 * Currently this means White Space as grouping character.
	 * This method is synchronized so that it is safe to use from multiple threads.
	 * @param n A Number to be formatted. Must not be null.
	 * @return A String representation of this number.
	 */
	public static synchronized String format(Number n) {
		if (n==null)
			throw new IllegalArgumentException("n cannot be null!");
		return decFormat.format(n);
	}
	/**
	 * Formats the date in ISO 8601 format including fraction of a second.
	 * This method is synchronized so that it is safe to use from multiple threads.
	 * @param date A date to be formatted. Must not be null.
	 * @return String of format: 2016-08-30T11:34:34.155+0100
	 */
	public static synchronized String format(Date date) {
		if (date==null)
			throw new IllegalArgumentException("date cannot be null!");
		return dateFormat.format(date);
	}
	
	/**
	 * The separator goes only between elements: ["a","b"] with ", " gives "a, b". An empty
	 * collection gives "".
	 */
	public static String join(String separator, Collection<String> strings ) {
		StringBuffer sb= new StringBuffer();
		String[] stringArr= strings.toArray(new String[0]);
		
		for (int i=0; i<stringArr.length; i++) {
			sb.append(stringArr[i]);
			if (i!=stringArr.length-1)
				sb.append(separator);
		}
		return sb.toString();
	}
}
