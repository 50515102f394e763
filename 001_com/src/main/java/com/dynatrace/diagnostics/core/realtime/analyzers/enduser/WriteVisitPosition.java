/*
 * Adds a visit start time and a flushed flag to a visit position. The start time joins the
 * superclass fields in equals and hashCode, while the flag does not, so marking a position flushed
 * leaves its equality and hash unchanged.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

/**
 * <p>
 * Visit position that also holds the visit time and whether it was flushed.
 * </p>
 */
public class WriteVisitPosition extends VisitPosition {

	private final long visitTime;
	private boolean flushed = false;

	public WriteVisitPosition(long visitStart, StoredSessionReference sessionRef,
			Integer fileId, boolean flushed) {
		super(sessionRef, fileId);
		this.visitTime = visitStart;
		this.flushed = flushed;
	}

	/**
	 * Relies on the superclass no-argument constructor and leaves flushed false.
	 */
	protected WriteVisitPosition(long visitStart) {
		this.visitTime = visitStart;
	}

	@Override
	public void setIsFlushed() {
		this.flushed = true;
	}

	@Override
	public boolean isAlreadyFlushed() {
		return this.flushed;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Folds the 64-bit time into an int by XORing its high and low halves, as Long.hashCode
		// does.
		result = prime * result + (int) (visitTime ^ (visitTime >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof WriteVisitPosition)) {
			return false;
		}
		WriteVisitPosition other = (WriteVisitPosition) obj;
		if (visitTime != other.visitTime) {
			return false;
		}
		return true;
	}
}
