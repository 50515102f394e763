package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.sdk.resources.DurationFormat;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;

/**
 * Texts for the length of a timeframe.
 */
public final class TimeframeUtils {

	/**
	 * The largest unit a timeframe length is written in, e.g. a week with days is "7d".
	 */
	public enum HighestFormatPrecision {
		days(CommonUnit.Day);

		private final CommonUnit unit;

		private HighestFormatPrecision(CommonUnit unit) {
			this.unit = unit;
		}
	}

	private TimeframeUtils() {
	}

	/**
	 * The length of a timeframe in milliseconds, in units from the given one down to seconds
	 * (see {@link DurationFormat#formatDuration(long, CommonUnit)}).
	 */
	public static String format(long millis, HighestFormatPrecision highestPrecision) {
		return DurationFormat.formatDuration(millis, highestPrecision.unit);
	}
}
