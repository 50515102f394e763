package com.dynatrace.diagnostics.sdk.time;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

/**
 * Reads and writes points in time as ISO 8601 text with offset, for instance
 * {@code 2016-03-01T12:00:00.000+01:00}. Written in UTC.
 */
public final class TimeFormatParser {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	private TimeFormatParser() {
	}

	public static String parseDatetoISO8601(Date date) {
		return FORMAT.format(date.toInstant().atOffset(ZoneOffset.UTC));
	}

	/**
	 * @throws IllegalArgumentException if the text is no ISO 8601 point in time with offset
	 */
	public static Date parseISO8601toDate(String text) {
		try {
			return Date.from(OffsetDateTime.parse(text.trim(), DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant());
		} catch (DateTimeParseException e) {
			throw new IllegalArgumentException("not an ISO 8601 point in time: " + text, e);
		}
	}

	/**
	 * The timeframe from start to end.
	 *
	 * @throws IllegalArgumentException if a text is no ISO 8601 point in time or the end lies
	 *             before the start
	 */
	public static LocationIndependentTimeframe parseTimeframeISO8601(String start, String end) {
		long startTime = parseISO8601toDate(start).getTime();
		long endTime = parseISO8601toDate(end).getTime();
		if (endTime < startTime) {
			throw new IllegalArgumentException("timeframe ends before it starts: " + start + " - " + end);
		}
		return new CustomTimeframe(startTime, endTime);
	}
}
