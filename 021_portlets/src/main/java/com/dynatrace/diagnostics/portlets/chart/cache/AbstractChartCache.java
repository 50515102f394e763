/*
 * Wraps each chart refresh round trip. modifyRequest runs before a request is sent and
 * modifyResponse runs after its response arrives, and each hands the real work to the subclass
 * hooks internalModifyRequest and internalModifyResponse. Before its hook runs, modifyRequest
 * empties the whole cache if the requested timeframe spans a daylight-saving change and is shorter
 * than a day, or if the system clock has jumped. modifyResponse records the server timestamp and
 * the client-server offset, which the next modifyRequest and the subclasses read. Cached entries
 * sit in one map keyed by K, and every access to that map locks on it.
 */
package com.dynatrace.diagnostics.portlets.chart.cache;

import com.dynatrace.diagnostics.portlets.chart.ChartRefreshRequest;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshResponse;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.OffsetTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.util.modern.timeline.DefaultTimestampProvider;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the base class for a chart cache implementation of the ChartCacheInterface interface.
 * As a base class it must not know how the cache should look like, e.g. what data it feeds back or how it calculates.
 * Subclasses implement internalModifyRequest and internalModifyResponse.
 */
public abstract class AbstractChartCache<K extends CacheKey, E extends CacheEntry<?>> implements ChartCacheInterface {

	private static final Logger log = Logger.getLogger(AbstractChartCache.class.getName());

    /** 5 minutes value for the timespan check */
    private static final int MIN_5 = 5 * 60 * 1000;

    /**
     * Private and guarded by its own monitor, so subclasses reach it only through
     * addOrReplaceEntry, getEntry and removeEntry.
     */
    private Map<K, E> cacheMap = new HashMap<K, E>();

    /**
     * Server time taken from the latest response. It stays zero until modifyResponse first runs,
     * and modifyRequest uses it as the reference time for the daylight-saving check.
     */
    private long lastServerTimestamp;
    private ChartRefreshRequest lastRefreshRequest;
    /**
     * Holds the timeframe as the caller requested it, before internalModifyRequest may replace it;
     * lastModifiedRefreshTimeframe holds the one actually sent.
     */
    private LocationIndependentTimeframe lastRefreshTimeframe;
    private ChartRefreshResponse lastRefreshResponse;

    /** timestamp when the last request was processed */
    private long lastRequestTimestamp;
    /**
     * Its baseline is set at construction and reset on each timeChanged call, so every check
     * measures clock drift since the previous check.
     */
    private SystemTimeChangeDetector timeChangeDetector;

    private TimestampProvider timestampProvider;

    // offset between client time and server time
    // calculated in modifyResponse() after the server time was received
    private long clientServerOffset;

    private LocationIndependentTimeframe lastModifiedRefreshTimeframe;

    public AbstractChartCache() {
        this.timestampProvider = new DefaultTimestampProvider();
        // The detector shares this provider, so both read the same client clock.
        this.timeChangeDetector = new SystemTimeChangeDetector(timestampProvider);
    }

    /**
     * Returns the entry previously stored under the key, or null if there was none; removeEntry
     * returns the removed entry the same way.
     */
    protected E addOrReplaceEntry(K key, E entry) {
        synchronized (this.cacheMap) {
            return cacheMap.put(key, entry);
        }
    }

    protected E removeEntry(K key){
        synchronized (cacheMap) {
            return cacheMap.remove(key);
        }
    }

    protected E getEntry(K key) {
        synchronized (this.cacheMap) {
            return cacheMap.get(key);
        }
    }

    public ChartRefreshRequest getLastRefreshRequest() {
        return lastRefreshRequest;
    }

    public ChartRefreshResponse getLastRefreshResponse() {
        return lastRefreshResponse;
    }

    public LocationIndependentTimeframe getLastRefreshTimeframe() {
        return lastRefreshTimeframe;
    }

    public LocationIndependentTimeframe getLastModifiedRefreshTimeframe() {
        return lastModifiedRefreshTimeframe;
    }

    public long getLastServerTimestamp() {
        return lastServerTimestamp;
    }

    /**
     * Copies the list into a new list of the same size with an unchecked cast on each element, so
     * a series of another type fails only later, when an element is used as T.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<ChartSeries<T>> castList(List<ChartSeries<?>> chartSeries) {
        if (chartSeries == null) {
            throw new IllegalArgumentException("'chartSeries' is null.");
        }
        List<ChartSeries<T>> retVal = new ArrayList<ChartSeries<T>>(chartSeries.size());
        for (ChartSeries<?> series : chartSeries) {
            retVal.add((ChartSeries<T>) series);
        }
        return retVal;
    }

    /**
     * True only for a predefined timeframe or an OffsetTimeframe that is also longer than five
     * minutes. Because the comparison is strict, a duration of exactly 300000 ms is rejected.
     */
    public static boolean isTimeframeSupported(LocationIndependentTimeframe timeframe) {
        if (timeframe == null) {
            throw new IllegalArgumentException("'timeframe' is null.");
        }
        boolean lastX = java.util.Arrays.asList(Timeframes.PREDEFINED_TIMEFRAMES).contains(timeframe) ||
                timeframe instanceof OffsetTimeframe;
        boolean timespan = timeframe.getDuration() > MIN_5;
        return lastX && timespan;
    }

    @Override
    public void clear() {
        if (ClientUtils.isDebugMode()) {
            logDebug("clearing cache");
        }
        synchronized (this.cacheMap){
            cacheMap.clear();
        }
    }

    @Override
    public void clear(final String systemProfile) {
        if (systemProfile == null) {
            throw new IllegalArgumentException("'systemProfile' is null.");
        }
        if (ClientUtils.isDebugMode()) {
            logDebug("clearing cache for system profile: " + systemProfile);
        }
        synchronized (this.cacheMap){
            // Entries are removed through the key set's iterator, so deleting while iterating
            // raises no ConcurrentModificationException. Keys with a null profile never match,
            // because equals is called on the non-null argument.
            Set<K> set = cacheMap.keySet();
            Iterator<K> it = set.iterator();
            while (it.hasNext()) {
                K cacheKey = it.next();
                String profile = cacheKey.getSystemProfile();
                if(systemProfile.equals(profile)){
                    it.remove();
                }
            }
        }
    }

    @Override
    public boolean hasCachedData() {
        synchronized (this.cacheMap){
            return !cacheMap.isEmpty();
        }
    }

    /**
     * Returns false when cached data must be dropped. A 2-hour timeframe crossing a
     * daylight-saving change fails, while one of exactly 24 hours passes the first test. When that
     * first test fails, timeChanged is not called, so the detector's baseline is not reset.
     */
    private boolean checkTimeframe(LocationIndependentTimeframe timeframe, long timestamp) {
        boolean dstTransition = isDSTTransition(timeframe, timestamp);
        boolean lessDay = timeframe.getDuration() < 24 * 60 * 60 * 1000;
        if ( dstTransition && lessDay) {
            logDebug("DST transition");
            return false;
        }
        if (timeChangeDetector.timeChanged()) {
            logDebug("System clock changed");
            return false;
        }
        return true;
    }

    @Override
    public void modifyRequest(ChartRefreshRequest chartRefreshRequest) {
        if (chartRefreshRequest == null) {
            throw new IllegalArgumentException("'chartRefreshRequest' is null.");
        }
        // Start point for the duration that modifyResponse logs.
        this.lastRequestTimestamp = this.getTimestampProvider().getCurrentTimestamp();

        // Captured before the hook runs, because internalModifyRequest may replace the request's
        // timeframe; this original one becomes lastRefreshTimeframe.
        LocationIndependentTimeframe timeframe = chartRefreshRequest.getTimeframe();
        if (ClientUtils.isDebugMode()) {
            LocationIndependentTimeframe originalTimeframe = chartRefreshRequest.getTimeframe();
            long startTime = originalTimeframe.getStartTime(getTimestampProvider().getCurrentTimestamp());
            long endTime = originalTimeframe.getEndTime(getTimestampProvider().getCurrentTimestamp());
            logDebug("original timeframe: " + new Date(startTime) + " - " + new Date(endTime));
        }

        // Uses the previous response's server time, not the client time. Before any response
        // arrives this is 0, so the timeframe is resolved against 0.
        if (!checkTimeframe(timeframe, lastServerTimestamp)) {
            this.clear();
        }
        // The hook runs after any clear, so it sees an empty cache whenever the check failed.
        internalModifyRequest(chartRefreshRequest);

        if (ClientUtils.isDebugMode()) {
            LocationIndependentTimeframe modifiedTimeframe = chartRefreshRequest.getTimeframe();
            long startTime = modifiedTimeframe.getStartTime(getTimestampProvider().getCurrentTimestamp());
            long endTime = modifiedTimeframe.getEndTime(getTimestampProvider().getCurrentTimestamp());
            logDebug("modified timeframe: " + new Date(startTime) + " - " + new Date(endTime));
        }

        // Recorded after the hook so that lastModifiedRefreshTimeframe reflects any replacement
        // made there.
        this.lastRefreshRequest = chartRefreshRequest;
        this.lastRefreshTimeframe = timeframe;
        this.lastModifiedRefreshTimeframe = chartRefreshRequest.getTimeframe();
    }

    public TimestampProvider getTimestampProvider() {
        return this.timestampProvider;
    }

    public abstract void internalModifyRequest(ChartRefreshRequest refreshRequest);

    protected long  getClientServerOffset() {
        return this.clientServerOffset;
    }

    /**
     * Check if timeframe lies in a DST transition
     * @param timeframe
     * @param timestamp
     * @return true if timeframe lies in DST transition
     */
    public static boolean isDSTTransition(LocationIndependentTimeframe timeframe, long timestamp) {
        // Only the two ends are compared, using the default time zone. A start before a
        // spring-forward and an end after it give offsets of 0 and 3600000, so the result is true.
        // A timeframe containing two transitions that cancel out returns false.
        long startTime = timeframe.getStartTime(timestamp);
        long endTime = timeframe.getEndTime(timestamp);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(startTime);
        int dstOffsetStart = cal.get(Calendar.DST_OFFSET);
        cal.setTimeInMillis(endTime);
        int dstOffsetEnd = cal.get(Calendar.DST_OFFSET);
        return dstOffsetStart != dstOffsetEnd;
    }

    /**
     * After chart refresh response has come but before it is processed
     * make sure that the data inside it has the proper data in it by accessing cache and adding to it.
     * @param chartRefreshResponse
     */
    @Override
    public void modifyResponse(ChartRefreshResponse chartRefreshResponse) {
        if (chartRefreshResponse == null) {
            throw new IllegalArgumentException("'chartRefreshResponse' is null.");
        }
        this.lastRefreshResponse = chartRefreshResponse;
        this.lastServerTimestamp = chartRefreshResponse.getServerTimeStamp();
        // Positive when the client clock is ahead; for example, client 1000500 minus server
        // 1000000 gives 500. It is set before internalModifyResponse so the hook can read it
        // through getClientServerOffset.
        this.clientServerOffset = this.getTimestampProvider().getCurrentTimestamp() - this.lastServerTimestamp;

        internalModifyResponse(chartRefreshResponse);

        if (ClientUtils.isDebugMode()) {
            // lastRequestTimestamp is zero until modifyRequest has run, so no duration is logged
            // for a response that had no preceding request.
            if (lastRequestTimestamp > 0) {
                logDebug("Processing request took:\t" +
                        (this.getTimestampProvider().getCurrentTimestamp() - lastRequestTimestamp) + "ms.");
            }
        }
    }

    public abstract void internalModifyResponse(ChartRefreshResponse chartRefreshResponse);

    /**
     * Checks debug mode again, so a caller's own isDebugMode check only saves building the
     * message.
     */
    private void logDebug(String message) {
        if (ClientUtils.isDebugMode() && log.isLoggable(Level.INFO)) {
            log.info("[DEBUG] " + message);
        }
    }

}
