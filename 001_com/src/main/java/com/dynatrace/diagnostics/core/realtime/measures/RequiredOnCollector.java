package com.dynatrace.diagnostics.core.realtime.measures;

/**
 * Indicates that the measure data is only available on collector.
 */
public interface RequiredOnCollector {
}
