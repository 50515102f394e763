/*
 * Carries a frontend's maximum heap, memory category and startup time. Only the startup time is
 * required; the other two values are stored as given.
 */
package com.dynatrace.diagnostics.sdk;

import java.util.Date;
import java.util.Objects;

public final class FrontendInformation {
	
	private long maxHeap;
	private MemoryCategory memoryCategory;
	
	private final Date startupTime;

	public FrontendInformation(long maxHeap, MemoryCategory memoryCategory, Date startupTime){
		
		this.maxHeap = maxHeap;
		this.memoryCategory = memoryCategory;
		// Throws NullPointerException at construction when no startup time is given, so
		// getStartupTime never returns null.
		this.startupTime = Objects.requireNonNull(startupTime);
	}

	
	public long getMaxHeap() {
		return maxHeap;
	}

	
	public MemoryCategory getMemoryCategory() {
		return memoryCategory;
	}

	/**
	 * @return the time when this Frontend went live
	 */
	public Date getStartupTime() {
		return startupTime;
	}
}
