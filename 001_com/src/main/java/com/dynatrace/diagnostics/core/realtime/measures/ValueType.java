package com.dynatrace.diagnostics.core.realtime.measures;

/** Aggregate type: The type of value requested from an AbstractTimeSeries object. */
public enum ValueType {
	/**
	 * Declaration order fixes ordinal() and values(); reordering changes both.
	 */
	avg, max, min, sum, count;
}
