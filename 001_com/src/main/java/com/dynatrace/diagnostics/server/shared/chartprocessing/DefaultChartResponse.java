/*
 * Carries the result of one chart request: the series, a key, the server time at which the
 * response was built, the resolution and timeframe that were used, and a flag plus warning text
 * meant for the client. Every field is set only in the constructors and there are no setters, so
 * an instance does not change after it is built. The short constructor delegates to the full one
 * with no client restriction and an empty warning.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.ChartResolution;

import java.util.List;

public class DefaultChartResponse implements ServerChartResponse {
    /**
     * The list is stored as passed, not copied, so later changes made by the caller show through
     * getChartSeries.
     */
    private List<ChartSeries<?>> chartSeries;
    private String key;
    private final long serverTimeStamp;
    private ChartResolution chartResolution;
    private LocationIndependentTimeframe timeframe;
    private boolean restrictResolutionOnClient;
    private String additionalWarningForClient;

    public DefaultChartResponse(List<ChartSeries<?>> chartSeries, String key, long serverTimeStamp, ChartResolution chartResolution,
                                LocationIndependentTimeframe timeframe) {
        // Passes an empty warning instead of null, because DelegatingChartProcessor joins two
        // warnings with string concatenation and a null there would become the text "null".
        this(chartSeries, key, serverTimeStamp, chartResolution, timeframe, false, "");
    }

    public DefaultChartResponse(List<ChartSeries<?>> chartSeries, String key, long serverTimeStamp, ChartResolution chartResolution,
                                LocationIndependentTimeframe timeframe, boolean restrictResolutionOnClient, String additionalWarningForClient) {
        this.chartSeries = chartSeries;
        this.key = key;
        this.serverTimeStamp = serverTimeStamp;
        this.chartResolution = chartResolution;
        this.timeframe = timeframe;
        this.restrictResolutionOnClient = restrictResolutionOnClient;
        this.additionalWarningForClient = additionalWarningForClient;
    }

    @Override
    public List<ChartSeries<?>> getChartSeries() {
        return chartSeries;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public long getServerTimeStamp() {
        return serverTimeStamp;
    }

    @Override
    public ChartResolution getChartResolution() {
        return chartResolution;
    }

    @Override
    public LocationIndependentTimeframe getTimeframe() {
        return timeframe;
    }

    @Override
    public boolean getRestrictResolutionOnClient() {
        return restrictResolutionOnClient;
    }

    @Override
    public String getAdditionalWarningForClient() {
        return additionalWarningForClient;
    }
}
