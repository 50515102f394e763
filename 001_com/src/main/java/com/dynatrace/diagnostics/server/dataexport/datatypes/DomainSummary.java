/*
 * Resource summary for one named domain, which can merge in another summary of the same domain.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class DomainSummary extends ResourceSummaryBase {
	private String name;
	
	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * Sums the two counts and appends the other summary's busy-time entries. The name check runs
	 * only when assertions are enabled.
	 */
	public void add(DomainSummary other) {
		assert(name.equals(other.name));
		totalCount += other.totalCount;
		failedCount += other.failedCount;
		busyTime.addAll(other.busyTime);
	}

}
