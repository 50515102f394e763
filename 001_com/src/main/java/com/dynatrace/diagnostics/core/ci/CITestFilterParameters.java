/*
 * Bundles optional test run attribute filters with an optional timeframe for test queries; either
 * part may be null.
 */
package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.CustomTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;

public class CITestFilterParameters {
    private CITestRunFilterParameters testRunFilterParameters;
    private LocationIndependentTimeframe timeframe;

    public CITestFilterParameters() {
        this(null, null);
    }

    public CITestFilterParameters(CITestRunFilterParameters filterParameters) {
        this(filterParameters, null);
    }

    public CITestFilterParameters(LocationIndependentTimeframe timeframe) {
        this(null, timeframe);
    }

    public CITestFilterParameters(CITestRunFilterParameters filterParameters, LocationIndependentTimeframe timeframe) {
        this.testRunFilterParameters = filterParameters;
        this.timeframe = timeframe;
    }

    public CITestRunFilterParameters getTestRunFilterParameters() {
        return testRunFilterParameters;
    }

    public void setTestRunFilterParameters(CITestRunFilterParameters filterParameters) {
        this.testRunFilterParameters = filterParameters;
    }

    public LocationIndependentTimeframe getTimeframe() {
        return timeframe;
    }

    public void setTimeframe(LocationIndependentTimeframe timeframe) {
        this.timeframe = timeframe;
    }

    /**
     * Replaces any existing timeframe with a custom one spanning the given bounds.
     */
    public void setTimeframe(long startTime, long endTime) {
        this.timeframe = new CustomTimeframe(startTime, endTime);
    }

    /**
     * Null run filters count as empty, and a null timeframe counts like a last-X one. For example,
     * a null run filter with a null timeframe gives true, while any non-blank run attribute gives
     * false whatever the timeframe is.
     */
    public boolean isUsingLatestOnly() {
        //only if test run filter parameters are empty AND the timeframe is a last_x timeframe, we're querying latests-only
        return !(testRunFilterParameters != null && !testRunFilterParameters.isEmpty())
                && (timeframe == null || timeframe.isLastXTimeFrame());
    }
}
