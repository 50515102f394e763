/*
 * Immutable pair of transaction counts, total used and used within an interval, fixed at
 * construction.
 */
package com.dynatrace.diagnostics.server.shared.license;

public class UEMConsumptionInfo {

	private final long used;
	private final long intervalUsed;
	
	public UEMConsumptionInfo(long used, long intervalUsed) {
		this.used = used;
		this.intervalUsed = intervalUsed;
	}

	public long getUsed() {
		return used;
	}

	public long getIntervalUsed() {
		return intervalUsed;
	}
	
}
