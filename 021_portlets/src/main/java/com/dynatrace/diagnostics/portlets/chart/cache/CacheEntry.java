/*
 * Exposes the chart record sequence that a cached entry holds.
 */
package com.dynatrace.diagnostics.portlets.chart.cache;

import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecordSequence;

public interface CacheEntry<T> {

    ChartRecordSequence<T>  getRecordSequence();

}
