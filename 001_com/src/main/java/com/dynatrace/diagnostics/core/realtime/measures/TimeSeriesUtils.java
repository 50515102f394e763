package com.dynatrace.diagnostics.core.realtime.measures;

/**
 * Utility methods for TimeSeries
 * 
 */
public class TimeSeriesUtils {

	private TimeSeriesUtils() {

	}

	/**
	 * Calculates the y value at x for a straight line given by point
	 * (x1,y1),(x2,y2).
	 * 
	 * 
	 * @return the result of the formula <code>m*(x-x1) + y1</code> where
	 *         <code>m = (y2-y1)/(x2-x1)</code>
	 */
	public static double getYFromStraightLineAtX(double x1, double y1,
			double x2, double y2, double x) {

		// With x1 == x2 this divides by zero in double arithmetic and yields Infinity or NaN,
		// never an exception.
		return (y2 - y1) * ((x - x1) / (x2 - x1)) + y1;
	}

	/**
	 * Calculate how many milliseconds are between two timestamps in milliseconds.
	 * @param t1
	 *            time 1 in milliseconds
	 * @param t2
	 *            time 2 in milliseconds
	 * @return the absolute difference of both timestamps, no matter which timestamp is smaller
	 */
	public static long getTimelyDistance(long t1, long t2) {
		// Assumes the timestamps are close enough that t1 - t2 does not overflow a long.
		return Math.abs(t1-t2);
	}

}
