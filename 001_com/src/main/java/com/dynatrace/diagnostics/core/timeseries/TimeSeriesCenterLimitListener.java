/*
 * Callback that receives the limit value once the measure limit is reached.
 */
package com.dynatrace.diagnostics.core.timeseries;

public interface TimeSeriesCenterLimitListener {

    void reached(long limit);
}
