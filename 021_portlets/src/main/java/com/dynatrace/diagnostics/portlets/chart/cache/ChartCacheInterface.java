package com.dynatrace.diagnostics.portlets.chart.cache;

import com.dynatrace.diagnostics.portlets.chart.ChartRefreshRequest;
import com.dynatrace.diagnostics.portlets.chart.ChartRefreshResponse;

/**
 * Interface for chart caches.
 * The intended use is as follows:
 * <p>
 * During the client refresh request:
 *
 * <ol>
 *     <li> modifyRequest
 *     <li> send request
 *     <li> after response has been received use modifyResponse
 *     <li> apply that response to the data displayed
 * </ol>
 */
public interface ChartCacheInterface {

    /**
     * Indicates if cache has data at the moment
     * Used to let external components know if the cache is empty
     * @return true if cache already has data inside it
     */
    boolean hasCachedData();

    /**
     * Clear the cache
     */
    void clear();

    /**
     * Clear data for a specific system profile
     * @param systemProfile
     */
    void clear(String systemProfile);

    /**
     * Adds data to the request,
     * Replaces the timeframe with modified one if necessary
     * @param chartRefreshRequest
     */
	void modifyRequest(ChartRefreshRequest chartRefreshRequest);

    /**
     * Adds data to the response coming from the server,
     * which wasn't there in the client request but is possibly needed for later caching.
     * @param chartRefreshResponse
     */
    void modifyResponse(ChartRefreshResponse chartRefreshResponse);

    /**
     * Indicates if caching the contents of the refresh response is possible
     * @param refreshRequest request that initiated a response for which caching decision is made
     * @return true if caching is possible
     */
    boolean isCachingPossible(ChartRefreshRequest refreshRequest);

}
