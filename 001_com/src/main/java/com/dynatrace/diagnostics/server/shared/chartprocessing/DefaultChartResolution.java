package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Calendar;

/**
 * Default implementation of the ChartResolution
 */
@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
public class DefaultChartResolution implements com.dynatrace.diagnostics.sdk.units.ChartResolution {
	private static final long serialVersionUID = 1;

	// Equality, hashing and ordering use only the interval duration; id and name take no part.
	private final String name;
	private final String id;
	private final long intervalDurationInMillis;

	// Id and name must be non-empty. The duration is not checked here.
	public DefaultChartResolution(String id, String name, long intervalDurationInMillis) {
		if (id == null || id.isEmpty()) {
			throw new IllegalArgumentException("The chart resolution id must not be null or empty.");
		}
		
		if (name == null || name.isEmpty()) {
			throw new IllegalArgumentException("The chart resolution name must not be null or empty.");
		}

		this.name = name;
		this.id  = id;
		this.intervalDurationInMillis = intervalDurationInMillis;
	}

	@Override
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public long getIntervalDurationInMillis() {
		return intervalDurationInMillis;
	}

	// A null argument yields -1. Only durations are compared, so the result agrees with equals.
	@Override
	public int compareTo(ChartResolution chartResolution) {
		// Reversed comparison to sort the chart resolutions from highest to lowest
		if (null != chartResolution && chartResolution.getIntervalDurationInMillis() <= intervalDurationInMillis) {
			if (chartResolution.getIntervalDurationInMillis() == intervalDurationInMillis) {
				return 0; // Equal
			} else {
				return 1; // Greater than
			}
		} else {
			return -1; // Less than, or null
		}
	}

	// Two resolutions with the same duration are equal whatever their id or name. The branches in
	// the rounding methods therefore match any resolution whose duration equals a predefined one.
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DefaultChartResolution that = (DefaultChartResolution) o;

		if (intervalDurationInMillis != that.intervalDurationInMillis)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int) (intervalDurationInMillis ^ (intervalDurationInMillis >>> 32));
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "-" + getId() + "-" + getIntervalDurationInMillis() + "ms";
	}

	/**
	 * Calculates the next interval start.
	 * 
	 * Method has some intricacies depending on the resolution
	 */
	@Override
	public long getNextHigherTimeStamp(long timeStamp, Calendar cal) {
		long calculatedTimeStamp;

		// Every branch starts from the aligned lower bound and depends on the time zone of cal.
		// cal is left modified for the caller.
		if (this.getIntervalDurationInMillis() == ChartResolutions.CHART_RESOLUTION_1H.getIntervalDurationInMillis()) {
			cal.setTimeInMillis(getNextLowerTimeStamp(timeStamp, cal));
			cal.add(Calendar.HOUR_OF_DAY, 1);
			calculatedTimeStamp = cal.getTimeInMillis();

			// If the minute is not zero after adding an hour, setting MINUTE to 60 rolls a lenient
			// calendar forward to the next full hour.
			if (cal.get(Calendar.MINUTE) != 0) {
				cal.set(Calendar.MINUTE, 60);
				calculatedTimeStamp = cal.getTimeInMillis();
			}
		} else if (this.getIntervalDurationInMillis() == ChartResolutions.CHART_RESOLUTION_1M.getIntervalDurationInMillis()) {
			cal.setTimeInMillis(getNextLowerTimeStamp(timeStamp, cal));
			// because months can have different numbers of days we want to match them up
			cal.add(Calendar.MONTH, 1);
			calculatedTimeStamp = cal.getTimeInMillis();
		} else if (this.getIntervalDurationInMillis() == ChartResolutions.CHART_RESOLUTION_6H.getIntervalDurationInMillis()) {
			cal.setTimeInMillis(getNextLowerTimeStamp(timeStamp, cal));
			// because 6h-intervals can be either 00:00-06:00 or 6:00-12:00 or 12:00-18:00 or 18:00-24:00
			// 6h-interval ends for each grouped chart resolution are shown as 00:00-06:00, 06:00-12:00, 12:00-18:00, 18:00-00:00
			int rangeStart = cal.get(Calendar.HOUR_OF_DAY);
			if ( rangeStart < 6 ){
				cal.set(Calendar.HOUR_OF_DAY, 6);
			} else if ( rangeStart < 12 ){
				cal.set(Calendar.HOUR_OF_DAY, 12);					
			} else if (rangeStart < 18 ){
				cal.set(Calendar.HOUR_OF_DAY, 18);	
			} else {
				// HOUR_OF_DAY 24 relies on a lenient calendar rolling over to 00:00 of the next
				// day.
				cal.set(Calendar.HOUR_OF_DAY, 24);	
			}
			calculatedTimeStamp = cal.getTimeInMillis();			
		} else if (this.getIntervalDurationInMillis() == ChartResolutions.CHART_RESOLUTION_1D.getIntervalDurationInMillis()) {
			cal.setTimeInMillis(getNextLowerTimeStamp(timeStamp, cal));
			// because days can have different numbers of hours
			// End of days are 24:00
			cal.set(Calendar.HOUR_OF_DAY, 24);
			calculatedTimeStamp = cal.getTimeInMillis();			
		} else if (this.getIntervalDurationInMillis() == ChartResolutions.CHART_RESOLUTION_1W.getIntervalDurationInMillis()) {
			cal.setTimeInMillis(getNextLowerTimeStamp(timeStamp, cal));
			// because weeks can have different numbers of days
			cal.add(Calendar.DAY_OF_YEAR, 7);
			calculatedTimeStamp = cal.getTimeInMillis();			
		} else if (this.getIntervalDurationInMillis() == ChartResolutions.CHART_RESOLUTION_6M.getIntervalDurationInMillis()) {
			cal.setTimeInMillis(getNextLowerTimeStamp(timeStamp, cal));
			// MONTH is zero-based, so 6 is July. In the second half, getActualMaximum(MONTH) + 1
			// is 12, which a lenient calendar rolls to January of the next year: 1 Jul 2013 gives
			// 1 Jan 2014, and 1 Jan 2013 gives 1 Jul 2013.
			if (cal.get(Calendar.MONTH) >= 6){
			    cal.set(Calendar.MONTH, cal.getActualMaximum(Calendar.MONTH) + 1);
			} else {
				cal.set(Calendar.MONTH, 6);
			}
			calculatedTimeStamp = cal.getTimeInMillis();			
		} else if (this.getIntervalDurationInMillis() == ChartResolutions.CHART_RESOLUTION_1Y.getIntervalDurationInMillis()) {
			cal.setTimeInMillis(getNextLowerTimeStamp(timeStamp, cal));
			// have to use max day of year because leap years
			cal.set(Calendar.DAY_OF_YEAR, cal.getActualMaximum(Calendar.DAY_OF_YEAR));
			// End of days are 24:00
			cal.set(Calendar.HOUR_OF_DAY, 24);
			calculatedTimeStamp = cal.getTimeInMillis();
		} else {
			// Other durations step a fixed length from the epoch-aligned lower bound.
			calculatedTimeStamp = getNextLowerTimeStamp(timeStamp, cal) + getIntervalDurationInMillis();
		}

		return calculatedTimeStamp;
	}

	// These overloads use Calendar.getInstance(), so rounding follows the JVM's default time zone
	// and locale.
	public long getNextLowerTimeStamp(long timeStamp) {
		return getNextLowerTimeStamp(timeStamp, Calendar.getInstance());
	}

	public long getNextHigherTimeStamp(long timeStamp) {
		return getNextHigherTimeStamp(timeStamp, Calendar.getInstance());
	}

	/**
	 * Rounds the given timestamp to the next lower timestamp compatible with the ChartResolution
	 */
	@Override
	public long getNextLowerTimeStamp(long timeStamp, Calendar cal) {
		// Minute, second and millisecond are cleared for every branch. The fallback branch then
		// replaces the time entirely.
		cal.setTimeInMillis(timeStamp);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// With Monday as the first day, setting DAY_OF_WEEK to MONDAY moves a Sunday back six days
		// rather than forward one. This also changes the caller's calendar.
		cal.setFirstDayOfWeek(Calendar.MONDAY);

		if (this.equals(ChartResolutions.CHART_RESOLUTION_1H)) {
			cal.set(Calendar.MINUTE, 0);
		} else if (this.equals(ChartResolutions.CHART_RESOLUTION_1M)) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
		} else if (this.equals(ChartResolutions.CHART_RESOLUTION_6H)) {
			// because 6h-intervals can be either 00:00-06:00 or 6:00-12:00 or 12:00-18:00 or 18:00-24:00
			// we round down to the next lower 6h-interval
			int rangeStart = cal.get(Calendar.HOUR_OF_DAY);
			if (rangeStart < 6) {
				cal.set(Calendar.HOUR_OF_DAY, 0);
			} else if (rangeStart < 12) {
				cal.set(Calendar.HOUR_OF_DAY, 6);
			} else if (rangeStart < 18) {
				cal.set(Calendar.HOUR_OF_DAY, 12);
			} else {
				cal.set(Calendar.HOUR_OF_DAY, 18);
			}
		} else if (this.equals(ChartResolutions.CHART_RESOLUTION_6M)) {
        	if (cal.get(Calendar.MONTH) >= 6){
        	    	cal.set(Calendar.MONTH, 6);
        	} else {
        		cal.set(Calendar.MONTH, 0);
        	}
        	cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
		} else if (this.equals(ChartResolutions.CHART_RESOLUTION_1D)) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
		} else if (this.equals(ChartResolutions.CHART_RESOLUTION_1Y)) {
			cal.set(Calendar.MONTH, 0);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
		} else if (this.equals(ChartResolutions.CHART_RESOLUTION_1W)) {
			cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			cal.set(Calendar.HOUR_OF_DAY, 0);
		} else {
			// Rounds against the epoch, not the calendar's zone. For example, an interval of
			// 300000 and a timestamp of 1,000,123 give 900,000. A zero duration makes the
			// remainder throw ArithmeticException.
			cal.setTimeInMillis(timeStamp - (timeStamp % getIntervalDurationInMillis()));
			cal.set(Calendar.MILLISECOND, 0);
		}

		return cal.getTimeInMillis();
	}

	/**
	 * Returns a new {@link LocationIndependentTimeframe} with its start/end points changed to align with the time
	 * intervals of this {@link ChartResolution}.
	 * E. g. a {@link LocationIndependentTimeframe} from (1.1.2013 13:27:56 - 2.1.2013 20:17:44) would end up at
	 * (1.1.2013 13:00:00 - 2.1.2013 21:00:00) for {@link ChartResolutions#CHART_RESOLUTION_1H}.
	 */
	@Override
	public LocationIndependentTimeframe getAlignedTimeFrame(long start, long end) {
		LocationIndependentTimeframe timeframe;
		if (isOnePointResolution()) {
			// We should reach this point if:
			//    1. Start time and End time are set to the same hour and same minute, but different seconds
			// OR 2. Start time and End time are set to the same seconds.
			// In both cases we just return the given timeframe without rounding anything, to prevent the rounding
			// algorithm to round start and end to the same point in time, leading to a one-point resolution.
			timeframe = Timeframes.createCustom(start, end);
		} else {
			// For every other timeframe we get the next lower timepoint on the time axis for our start time and the next
			// higher timepoint for our end time.
			Calendar cal = Calendar.getInstance();
			// One Calendar serves both calls, and each call sets its time first. The end always
			// moves past itself: an end already at 21:00:00 with 1H becomes 22:00:00.
			timeframe = Timeframes.createCustom(getNextLowerTimeStamp(start, cal), getNextHigherTimeStamp(end, cal));
		}
		return timeframe;
	}

	// Duration is taken at the current time, so relative timeframes give varying counts. Division
	// truncates: 90 minutes at 1H gives 1, and anything under one interval still gives 1.
	@Override
	public int getResolutionPoints(LocationIndependentTimeframe timeframe) {
		// Allow at least one measure point to hit this target as the only exception
		return Math.max(1, (int)(timeframe.getDuration(TimeProvider.currentTimeMillis()) / getIntervalDurationInMillis()));
	}

	// True when this duration is at least the other's, i.e. this resolution is the same or
	// coarser. other must not be null.
	public boolean isLowerOrEqualThan(ChartResolution other) {
		return other.getIntervalDurationInMillis() <= getIntervalDurationInMillis();
	}

	@Override
	public boolean isHigher(ChartResolution other) {
		return getIntervalDurationInMillis() < other.getIntervalDurationInMillis();
	}
	
	@Override
	public boolean isHigherOrEqualThan(ChartResolution other) {
		return getIntervalDurationInMillis() <= other.getIntervalDurationInMillis();
	}

	public boolean isLower(ChartResolution other) {
		return getIntervalDurationInMillis() > other.getIntervalDurationInMillis();
	}

	protected boolean isOnePointResolution() {
		return ChartResolutions.CHART_RESOLUTION_ONE_POINT.equals(this);
	}

    // Matches the id exactly and case-sensitively; the duration plays no part.
    public boolean isAutoResolution() {
        return "Auto".equals(id);
    }


}
