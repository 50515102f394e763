/*
 * Immutable single measurement, made of a umi, one value and its timestamp.
 * getSortedTimeSeriesRecordSequence emits these, and the aggregator's replay constructor consumes
 * them.
 */
package com.dynatrace.diagnostics.core.analytics.debugbaselines;

import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public final class UMITimeSeriesInstance {
	private final UniqueMeasureIdentifierInterface umi;
	private final double value;
	private final long timestamp;
	
	public UMITimeSeriesInstance(UniqueMeasureIdentifierInterface umi, double value, long timestamp) {
		this.umi = umi;
		this.value = value;
		this.timestamp = timestamp;
	}
	public long getTimestamp() {
		return this.timestamp;
	}
	public UniqueMeasureIdentifierInterface getUmi() {
		return umi;
	}
	public double getValue() {
		return value;
	}
}
