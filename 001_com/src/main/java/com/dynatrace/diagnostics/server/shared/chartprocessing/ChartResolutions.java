package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * Fixed catalogue of chart resolutions, plus lookups that pick a resolution for a duration while
 * capping the number of values per chart.
 */
public class ChartResolutions {

    private static final boolean DISABLED_FLAG = false;

    private static boolean allResolutionsEnabled = DISABLED_FLAG;

    private static final String ENABLE_ALL_RESOLUTIONS_PROPERTY = "com.dynatrace.diagnostics.enableAllChartResolutions";

    /**
     * Values per chart: 96 for recommended resolutions and 960 for resolutions a user may pick.
     * One day at 15min gives exactly 96.
     */
    public static final int MAX_NR_OF_VALUES_FOR_AUTO_RESOLUTION = 96;
    public static final int MAX_NR_OF_VALUES_FOR_MANUAL_RESOLUTION = 960;

    public static final boolean PROHIBIT_TOO_HIGH_RESOLUTIONS = true;
    public static final boolean PROHIBIT_TOO_LOW_RESOLUTIONS = true;
    private static final NavigableSet<ChartResolution> sortedResolutions;

    private static final long ONE_SECOND_MILLIS = 1000L;
    private static final long ONE_MINUTE_MILLIS = 60L * ONE_SECOND_MILLIS;
    private static final long ONE_HOUR_MILLIS = 60L * ONE_MINUTE_MILLIS;
    private static final long ONE_DAY_MILLIS = 24L * ONE_HOUR_MILLIS;
    private static final long ONE_WEEK_MILLIS = 7L * ONE_DAY_MILLIS;
    private static final long ONE_MONTH_MILLIS = 30L * ONE_DAY_MILLIS; // one month is 30 days.
    private static final long ONE_YEAR_MILLIS = 365L * ONE_DAY_MILLIS;

    public static final ChartResolution CHART_RESOLUTION_10S = new DefaultChartResolution("10s",
            TextUtils.formatDuration(10000L, CommonUnit.Day), ONE_SECOND_MILLIS * 10);
    
    public static final ChartResolution CHART_RESOLUTION_30S = new DefaultChartResolution("30s",
            TextUtils.formatDuration(30000L, CommonUnit.Day), ONE_SECOND_MILLIS * 30);
    
    public static final ChartResolution CHART_RESOLUTION_1MIN = new DefaultChartResolution("1min",
            TextUtils.formatDuration(ONE_MINUTE_MILLIS, CommonUnit.Day), ONE_MINUTE_MILLIS);

    public static final ChartResolution CHART_RESOLUTION_5MIN = new DefaultChartResolution("5min",
            TextUtils.formatDuration(300000L, CommonUnit.Day),  ONE_MINUTE_MILLIS * 5);

    public static final ChartResolution CHART_RESOLUTION_15MIN = new DefaultChartResolution("15min",
            TextUtils.formatDuration(900000L, CommonUnit.Day),  ONE_MINUTE_MILLIS * 15);

    public static final ChartResolution CHART_RESOLUTION_1H = new DefaultChartResolution("1h",
            TextUtils.formatDuration(ONE_HOUR_MILLIS, CommonUnit.Day), ONE_HOUR_MILLIS);

    public static final ChartResolution CHART_RESOLUTION_6H = new DefaultChartResolution("6h",
            TextUtils.formatDuration(21600000L, CommonUnit.Day), ONE_HOUR_MILLIS * 6);

    public static final ChartResolution CHART_RESOLUTION_1D = new DefaultChartResolution("1d",
            TextUtils.formatDuration(ONE_DAY_MILLIS, CommonUnit.Day), ONE_DAY_MILLIS);

    public static final ChartResolution CHART_RESOLUTION_1W = new DefaultChartResolution("1w",
            TextUtils.formatDuration(ONE_WEEK_MILLIS, CommonUnit.Week), ONE_WEEK_MILLIS);

    public static final ChartResolution CHART_RESOLUTION_1M = new DefaultChartResolution("1m",
            TextUtils.formatDuration(ONE_MONTH_MILLIS, CommonUnit.Month), ONE_MONTH_MILLIS);

    /**
     * Six months here are 180 days (15,552,000,000 ms), so 6m and 1y do not line up.
     */
    public static final ChartResolution CHART_RESOLUTION_6M = new DefaultChartResolution("6m",
            TextUtils.formatDuration(15552000000L, CommonUnit.Month), ONE_MONTH_MILLIS * 6);

    public static final ChartResolution CHART_RESOLUTION_1Y = new DefaultChartResolution("1y",
            TextUtils.formatDuration(ONE_YEAR_MILLIS, CommonUnit.Year), ONE_YEAR_MILLIS);

    /**
     * Neither this nor CHART_RESOLUTION_AUTO is added to the sorted set, so range lookups never
     * return them.
     */
    public static final ChartResolution CHART_RESOLUTION_ONE_POINT = new DefaultChartResolution("One Value",
            Messages.ChartResolutions_LABEL_ONE_VALUE, (long) Integer.MAX_VALUE);
    
    public static final ChartResolution CHART_RESOLUTION_AUTO = new DefaultChartResolution("Auto",
            "Auto", -1L);

    public static final ChartResolution CHART_RESOLUTION_HIGHEST;
    public static final ChartResolution CHART_RESOLUTION_LOWEST;

    // static initializer fills the sorted set once all resolutions are created
    static {
    	
    	// Static initializers run in textual order, so this overwrites the field initializer
    	// above. Only "true", in any letter case, enables all resolutions.
    	allResolutionsEnabled = Boolean.parseBoolean(System.getProperty(ENABLE_ALL_RESOLUTIONS_PROPERTY,
                String.valueOf(DISABLED_FLAG)));
    	
        // The constants must stay declared above this block. Below it they would still be null
        // here, and TreeSet would reject them.
        final NavigableSet<ChartResolution> sortedResolutionsTmp = new TreeSet<>();
        sortedResolutionsTmp.add(CHART_RESOLUTION_10S);
        sortedResolutionsTmp.add(CHART_RESOLUTION_30S);
        sortedResolutionsTmp.add(CHART_RESOLUTION_1MIN);
        sortedResolutionsTmp.add(CHART_RESOLUTION_5MIN);
        sortedResolutionsTmp.add(CHART_RESOLUTION_15MIN);
        sortedResolutionsTmp.add(CHART_RESOLUTION_1H);
        sortedResolutionsTmp.add(CHART_RESOLUTION_6H);
        sortedResolutionsTmp.add(CHART_RESOLUTION_1D);
        sortedResolutionsTmp.add(CHART_RESOLUTION_1W);
        sortedResolutionsTmp.add(CHART_RESOLUTION_1M);
        sortedResolutionsTmp.add(CHART_RESOLUTION_6M);
        sortedResolutionsTmp.add(CHART_RESOLUTION_1Y);

        // HIGHEST and LOWEST are the two ends of the set's natural order, so every loop over the
        // set starts at HIGHEST.
        CHART_RESOLUTION_HIGHEST = sortedResolutionsTmp.first();
        CHART_RESOLUTION_LOWEST = sortedResolutionsTmp.last();

        // after filling the temporary set finally assign the sorted set.
        sortedResolutions = sortedResolutionsTmp;
    };

    // hide constructor
    private ChartResolutions() {
        // do nothing
    }

    public static ChartResolution getRecommendedChartResolution(long durationMillis) {
        return ChartResolutions.getRecommendedChartResolution(durationMillis, MAX_NR_OF_VALUES_FOR_AUTO_RESOLUTION);
    }

    /**
     * Recommends according to the given duration in millis the nearest (but equal or over)
     * {@link ChartResolution} but doesn't allow a too high resolution for high durations.
     * @param durationMillis the duration which should be chartable by the returned chart resolution.
     *        It is used as upper bound to recommend the chart resolution.
     * @param maxNumberOfValues the maximum number of values allowed for the duration.
     * @return the chart resolution for the given duration in millis.
     */
    public static ChartResolution getRecommendedChartResolution(long durationMillis, int maxNumberOfValues) {

        for (ChartResolution currentChartResolution : sortedResolutions) {
            // Integer division truncates. For one day, 86,400,000 / 900,000 = 96 passes the auto
            // limit with 15min, while 5min gives 288. A zero or negative duration accepts the
            // first resolution.
            if (durationMillis / currentChartResolution.getIntervalDurationInMillis() <= maxNumberOfValues) {
                return currentChartResolution;
            }
        }
        // for this case we take the <b>highest</b> chart resolution.
        return CHART_RESOLUTION_HIGHEST;
    }

    /**
     * 15min gives 900,000 * 96 = 86,400,000 ms, one day. This uses the auto limit, not the manual
     * one.
     */
    public static long getMaxDurationInMillisForChartResolution(ChartResolution aResolution) {
        return aResolution.getIntervalDurationInMillis() * MAX_NR_OF_VALUES_FOR_AUTO_RESOLUTION;
    }

    /** The resolution with the given name (see {@link ChartResolution#getName()}); null for null or an unknown name. */
    public static ChartResolution getResolutionByName(String name) {
        if (name == null) {
            return null;
        }
        for (ChartResolution resolution : sortedResolutions) {
            if (name.equals(resolution.getName())) {
                return resolution;
            }
        }
        if (name.equals(CHART_RESOLUTION_ONE_POINT.getName())) {
            return CHART_RESOLUTION_ONE_POINT;
        }
        return name.equals(CHART_RESOLUTION_AUTO.getName()) ? CHART_RESOLUTION_AUTO : null;
    }

    /**
     * Returns the {@link ChartResolution} for the given Id (see {@link ChartResolution#getId()}) if it exists.
     * @return <code>null</code> if the given resolution Id can not identified with an existing resolution.
     */
    public static ChartResolution getResolutionById(String aResolutionId) {

        // An unknown id gives null, but a null id throws.
        if (aResolutionId == null) {
            throw new IllegalArgumentException("The resolutionId must not be null.");
        }

        for (ChartResolution currentChartResolution : sortedResolutions) {
            if (aResolutionId.equals(currentChartResolution.getId())) {
                return currentChartResolution;
            }
        }
        // The one-value resolution lies outside the sorted set, so it is matched here separately.
        // The Auto id still yields null.
        if (aResolutionId.equals(CHART_RESOLUTION_ONE_POINT.getId())) {
            return CHART_RESOLUTION_ONE_POINT;
        }
        // if there is no resolution with this id return <code>null</code>.
        return null;
    }

    public static ChartResolution getNextLowerChartResolution(long durationMillis) {

        ChartResolution resultChartResolution = CHART_RESOLUTION_LOWEST;

        // Returns the first resolution whose interval is at least the duration, e.g. 10,001 ms
        // gives 30s. If the duration is beyond every interval, the loop ends on the last element,
        // LOWEST.
        for (ChartResolution currentChartResolution : sortedResolutions) {
            resultChartResolution = currentChartResolution;
            if (currentChartResolution.getIntervalDurationInMillis() >= durationMillis) {
                break;
            }
        }
        return resultChartResolution;
    }

    public static Collection<ChartResolution> getAllowedChartResolutions(LocationIndependentTimeframe timeframe, long userTime) {
    	
    	LocationIndependentTimeframe.TimeframeType timeframeType = timeframe.getTimeframeType();
    	long duration = timeframe.getDuration(userTime);
    	// LinkedHashSet keeps the allowed order first and drops extended entries that are already
    	// present.
    	Set<ChartResolution> resolutions = new LinkedHashSet<ChartResolution>(ChartResolutions.getAllowedChartResolutions(duration));		
    	
    	ChartResolution optimalResolution = null;
    	
    	// get optimal resolution 
    	for(ChartResolution resolution : resolutions){

    		// The first allowed resolution. It stays null when the allowed list is empty, and then
    		// nothing is extended.
    		optimalResolution = resolution;
    		break;
    	}
    	
    	// extend resolutions with all resolutions above the optimal resolution up to
    	//  a) one day resolution if the timeframe is Today or Yesterday
    	//  b) one week resolution if the timeframe is ThisWeek or LastWeek
    	//  c) one month resolution if the timeframe is ThisMonth or LastMonth
    	//  d) one year resolution if the timeframe is ThisYear or LastYear
    	
    	Collection<ChartResolution> extendedResolutions = New.ArrayList();
    	
    	if(optimalResolution != null){
    		switch(timeframeType) {
	    	case Today:
	    	case Yesterday:	    		    		
	    		// The bounds exclude the optimal resolution and include the timeframe cap. The
	    		// optimal resolution must not come after the cap in the set order, or subSet
	    		// throws IllegalArgumentException.
	    		extendedResolutions.addAll(sortedResolutions.subSet(optimalResolution, false, CHART_RESOLUTION_1D, true));
	    		break;
	    	case ThisWeek:
	    	case LastWeek:
	    		extendedResolutions.addAll(sortedResolutions.subSet(optimalResolution, false, CHART_RESOLUTION_1W, true));
	    		break;
	    	case ThisMonth:
	    	case LastMonth:
	    		extendedResolutions.addAll(sortedResolutions.subSet(optimalResolution, false, CHART_RESOLUTION_1M, true));
	    		break;
	    	case ThisYear:
	    	case LastYear:
	    		extendedResolutions.addAll(sortedResolutions.subSet(optimalResolution, false, CHART_RESOLUTION_1Y, true));
	    		break;
	    	default:
	    		break;
	    	}
    	}
    	
    	if(!extendedResolutions.isEmpty()) {
    		resolutions.addAll(extendedResolutions);
    	}
    	
    	return resolutions;
    }
    
    /**
     * Recommends the allowed chart resolutions for the given duration in millis.<br/>
     * @param durationMillis the duration which should be chartable by the returned chart resolution.
     *        It is used as upper bound to recommend the chart resolution.
     * @return a collection of allowed chart resolutions for the given duration in millis.
     */
    public static Collection<ChartResolution> getAllowedChartResolutions(long durationMillis) {

        // In debug mode or with the flag set, every resolution is returned as a fresh list
        // regardless of the duration.
        if (ClientUtils.isDebugMode() || allResolutionsEnabled) {
            return new ArrayList<>(sortedResolutions);
        }

        final ChartResolution fromValue = getRecommendedChartResolution(durationMillis, MAX_NR_OF_VALUES_FOR_MANUAL_RESOLUTION);
        // The upper end is the first resolution covering the whole duration. The loop below drops
        // it again when its interval overshoots: 3,600,000 ms keeps 10s to 1h, while 3,600,001 ms
        // reaches 6h, which is then removed.
        final ChartResolution toValue = getNextLowerChartResolution(durationMillis);

        List<ChartResolution> sortedResolutionsToUse = new ArrayList<>(sortedResolutions.subSet(fromValue, true, toValue, true));

        // remove all resolutions > durationMillis
        Iterator<ChartResolution> iter = sortedResolutionsToUse.iterator();
        while (iter.hasNext()) {
            ChartResolution cr = iter.next();
            // A duration shorter than the interval of CHART_RESOLUTION_HIGHEST leaves an empty
            // list.
            if (cr.getIntervalDurationInMillis() > durationMillis) {
                iter.remove();
            }
        }

        return sortedResolutionsToUse;
    }

    /**
     * Returns the shared static set itself. A caller that modifies it changes every later lookup.
     */
    public static Collection<ChartResolution> getChartResolutions() {
        return sortedResolutions;
    }

    public static ChartResolution adjustChartResolutionIfNecessary(ServerChartRequest serverChartRequest, ChartResolution resolutionSO) {
    		
    		// With all resolutions enabled, the requested resolution is kept even if it yields too
    		// many points.
    		if (allResolutionsEnabled) {
    			return resolutionSO;
    		}
    	
        ChartResolution resolution = resolutionSO;
        // lower the resolution until it yields fewer points than the manual maximum or reaches one year
        while (resolution.compareTo(CHART_RESOLUTION_1Y) == -1
                && resolution.getResolutionPoints(serverChartRequest.getTimeframe()) >= MAX_NR_OF_VALUES_FOR_MANUAL_RESOLUTION) {
            // Adding 1 ms makes the lookup return the next resolution with a strictly longer
            // interval instead of the current one.
            resolution = ChartResolutions.getNextLowerChartResolution(resolution.getIntervalDurationInMillis() + 1);
        }
        return resolution;
    }
    
    /**
     * Overrides the value read from the system property when the class was loaded.
     */
    static void setAllResolutionsEnabled(boolean enabled) {
    	allResolutionsEnabled = enabled;
    }
    
    static boolean isAllResolutionsEnabled() {
    	return allResolutionsEnabled;
    }
}
