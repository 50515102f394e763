package com.dynatrace.diagnostics.sdk.units;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The interval a chart aggregates its values over. Resolutions are ordered by their interval.
 */
public interface ChartResolution extends Comparable<ChartResolution>, Serializable {

	String getId();

	String getName();

	long getIntervalDurationInMillis();

	/**
	 * @return the first interval start after the given time
	 */
	long getNextHigherTimeStamp(long timeStamp, Calendar cal);

	/**
	 * @return the interval start at or before the given time
	 */
	long getNextLowerTimeStamp(long timeStamp, Calendar cal);

	/**
	 * @return the timeframe from start to end widened to whole intervals
	 */
	LocationIndependentTimeframe getAlignedTimeFrame(long start, long end);

	/**
	 * @return the number of values the timeframe has at this resolution
	 */
	int getResolutionPoints(LocationIndependentTimeframe timeframe);

	boolean isHigher(ChartResolution other);

	boolean isHigherOrEqualThan(ChartResolution other);
}
