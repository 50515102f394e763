package com.dynatrace.diagnostics.core.timeseries;

/**
 * Each registered size is summed to check a shared TimeSeriesCenterLimit.
 */
interface TimeSeriesCenterSize {
    /**
     * Returns the number of total measure elements in a timeseriescenterext.
     *
     * @return nr of elements
     */
    long size();
}
