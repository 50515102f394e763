package com.dynatrace.diagnostics.portlets.chart.core;

import java.util.concurrent.TimeUnit;

/**
 * collection of global chart constants that are tweaked by Java system properties
 */
public final class ChartConstants {
    /**
     * Values are read once from system properties when the class loads. A non-numeric value throws
     * NumberFormatException and fails class initialization. STORED_SESSION_AUTO_FETCH_MAX defaults
     * to 6 hours, 21,600,000 ms.
     */
    private ChartConstants() {
    }
    /**
     * maximum series count per chart, default 100
     */
    public static final int CHART_MAX_SERIES_COUNT = Integer.parseInt(System
            .getProperty("com.dynatrace.diagnostics.portlets.chart.maxSeriesCount", "100"));

    /**
     * Global Zero Workaround Constant
     */
    public static final double ZERO_WORKAROUND = 1.010101e-24;

    /**
     * Maximum count of pie series, default 50
     */
    public static final int PIE_CHART_MAX_SERIES_COUNT = Integer.parseInt(System
            .getProperty("com.dynatrace.diagnostics.portlets.chart.maxPieSeriesCount", "50"));

    /**
     * upper limit of points that can be displayed per resolution set (3 entries) for each measure for which the renderer should start using "stacked" rendering
     */
    public static final int MAX_STACKED_RESOLUTION_POINTS = 30;

    /**
     * flag to force compatibility mode, default false
     */
    public static final boolean FORCE_COMPATIBILITY_MODE = Boolean.parseBoolean(System
            .getProperty("com.dynatrace.diagnostics.portlets.chart.forceCompatibilityMode", "false"));

    /**
     * delay before a rechart after a resize (default: 100 millisecs)
     */
    public static final int RESIZE_RECHART_DELAY = Integer.parseInt(System
            .getProperty("com.dynatrace.diagnostics.portlets.chart.resizeRechartDelay", "100"));


    /**
     * Tell the chart renderer to automatically load stored sessions data if charted resolution is below this limit
     */
    public static final long STORED_SESSION_AUTO_FETCH_MAX = Long.parseLong(System.getProperty("com.dynatrace.diagnostics.portlets.chart.storedSessionAutofetchMax",
                                                                             String.valueOf(TimeUnit.HOURS.toMillis(6))));

}
