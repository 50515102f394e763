package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.global.CollectorInfo;

/**
 * Tree row of a collector; its name is the collector's instance name, which also keys the
 * collector's measurements.
 */
public final class CollectorRecord {
	private CollectorInfo collectorInfo;

	public CollectorRecord(CollectorInfo collectorInfo) {
		if (collectorInfo == null) {
			throw new IllegalArgumentException();
		}
		this.collectorInfo = collectorInfo;
	}

	public CollectorInfo getCollectorInfo() {
		return collectorInfo;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = super.equals(obj);
		
		// Two records are equal only if both are exactly this class and name the same collector.
		if (!equals && obj != null && CollectorRecord.class.equals(obj.getClass())) {
			return ((CollectorRecord) obj).collectorInfo.getCollectorId() == collectorInfo.getCollectorId();
		}
		
		return equals;
	}

	@Override
	public int hashCode() {
		return collectorInfo.getCollectorId();
	}

	@Override
	public String toString() {
		return collectorInfo.getInstanceName();
	}
}
