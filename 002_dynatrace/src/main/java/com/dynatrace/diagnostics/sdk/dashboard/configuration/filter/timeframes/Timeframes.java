package com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe.TimeframeType;

/**
 * The predefined timeframes and helpers to make and compare timeframes.
 */
public final class Timeframes {

	public static final LocationIndependentTimeframe LAST_10_SEC = Last10Sec.getInstance();
	public static final LocationIndependentTimeframe LAST_5_MIN = new LastXTimeframe(TimeframeType.Last5Min, 300000L);
	public static final LocationIndependentTimeframe LAST_15_MIN = new LastXTimeframe(TimeframeType.Last15Min, 900000L);
	public static final LocationIndependentTimeframe LAST_30_MIN = Last30Min.getInstance();
	public static final LocationIndependentTimeframe LAST_1_H = Last1h.getInstance();
	public static final LocationIndependentTimeframe LAST_6_H = new LastXTimeframe(TimeframeType.Last6h, 6L * 3600000L);
	public static final LocationIndependentTimeframe LAST_24_H = Last24h.getInstance();
	public static final LocationIndependentTimeframe LAST_72_H = new LastXTimeframe(TimeframeType.Last72h, 72L * 3600000L);
	public static final LocationIndependentTimeframe LAST_WEEK = LastWeek.getInstance();
	public static final LocationIndependentTimeframe LAST_30_D = new LastXTimeframe(TimeframeType.Last30d, 30L * 86400000L);
	public static final LocationIndependentTimeframe LAST_MONTH = LastMonth.getInstance();
	public static final LocationIndependentTimeframe LAST_YEAR = LastYear.getInstance();
	/** Lets the view choose its span; evaluated, it spans the default timeframe. */
	public static final LocationIndependentTimeframe AUTO = new LastXTimeframe(TimeframeType.Auto, 1800000L);

	/** The timeframes offered in timeframe choosers, shortest first. */
	public static final LocationIndependentTimeframe[] PREDEFINED_TIMEFRAMES = { LAST_10_SEC, LAST_5_MIN, LAST_15_MIN, LAST_30_MIN, LAST_1_H, LAST_6_H,
			LAST_24_H, LAST_72_H, LAST_WEEK, LAST_30_D, LAST_MONTH, LAST_YEAR };

	private Timeframes() {
	}

	/** The predefined timeframe of the given type, <code>null</code> for the other types. */
	public static LocationIndependentTimeframe getPredefinedTimeframe(TimeframeType type) {
		for (LocationIndependentTimeframe timeframe : PREDEFINED_TIMEFRAMES) {
			if (timeframe.getTimeframeType() == type) {
				return timeframe;
			}
		}
		return null;
	}

	public static LocationIndependentTimeframe getDefaultTimeframe() {
		return LAST_30_MIN;
	}

	public static LocationIndependentTimeframe getDefaultChartTimeframe() {
		return LAST_30_MIN;
	}

	public static CustomTimeframe createCustom(long startTime, long endTime) {
		return new CustomTimeframe(startTime, endTime);
	}

	/**
	 * A fixed timeframe from start to end, widened equally on both sides to at least
	 * <code>minimumDuration</code>.
	 */
	public static CustomTimeframe createTimeFrame(long startTime, long endTime, long minimumDuration) {
		long missing = minimumDuration - (endTime - startTime);
		if (missing > 0) {
			startTime -= missing / 2;
			endTime += missing - missing / 2;
		}
		return new CustomTimeframe(startTime, endTime);
	}

	/** The timeframe, as fixed at now, widened by the given milliseconds before and after. */
	public static CustomTimeframe enlargeTimeFrame(LocationIndependentTimeframe timeframe, long before, long after) {
		return new CustomTimeframe(timeframe.getStartTime() - before, timeframe.getEndTime() + after);
	}

	/**
	 * Whether the first timeframe, evaluated at its reference time, and the second, evaluated at
	 * its own, overlap.
	 */
	public static boolean intersects(LocationIndependentTimeframe first, long firstReferenceTime, LocationIndependentTimeframe second,
			long secondReferenceTime) {
		return first.getStartTime(firstReferenceTime) <= second.getEndTime(secondReferenceTime)
				&& second.getStartTime(secondReferenceTime) <= first.getEndTime(firstReferenceTime);
	}
}
