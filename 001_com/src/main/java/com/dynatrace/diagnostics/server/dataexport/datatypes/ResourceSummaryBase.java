package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.util.IntervalSet;

/**
 * Shared counters for resource summaries. Counts start at 0 and change only by the increments
 * given. Nothing rejects negative increments or int overflow.
 */
public class ResourceSummaryBase {

	/** Used for handling busy time. */
	protected IntervalSet busyTime;
	/** Used for handling total count. */
	protected int totalCount;
	/** Used for handling failed count. */
	protected int failedCount;

	/** Ctor. */
	public ResourceSummaryBase() {
		busyTime = new IntervalSet();
		totalCount = 0;
		failedCount = 0;
	}

	/** Return a busy time. */
	public final double getBusyTime() {
		return busyTime.getSize();
	}

	/** Add a new time interval set. */
	public final void addIntervalSet(IntervalSet set) {
		busyTime.addAll(set);
	}

	/** Return a total count. */
	public final int getTotalCount() {
		return totalCount;
	}

	/** Add a new total count increment. */
	public final void incTotalCount(int moreNumberOfSamples) {
		totalCount += moreNumberOfSamples;
	}

	/** Return a failed count. */
	public final int getFailedCount() {
		return failedCount;
	}

	/** Add a new failed count increment. */
	public final void incFailedCount(int moreNumberOfFailedSamples) {
		failedCount += moreNumberOfFailedSamples;
	}
}
