/*
 * Comparable cache key exposing the system profile used for per-profile clearing.
 */
package com.dynatrace.diagnostics.portlets.chart.cache;

public interface CacheKey extends Comparable<CacheKey> {

    String getSystemProfile();
}
