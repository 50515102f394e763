package com.dynatrace.diagnostics.global;

/**
 * The health metrics of one collector.
 */
public class CollectorHealthMetricsInfo {
}
