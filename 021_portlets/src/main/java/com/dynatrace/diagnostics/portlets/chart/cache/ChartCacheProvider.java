package com.dynatrace.diagnostics.portlets.chart.cache;

/**
 * Facade so that DebugCacheMenu can access cache data on the outside
 */
public interface ChartCacheProvider {

    ChartCacheInterface getCache();

    boolean isUseCache();

    /**
     * The debug menu's check action sets this to the inverse of isUseCache.
     */
    void setUseCache(boolean useCache);
}
