/*
 * A storage position for a visit that adds a stored check and flushed state on top of
 * StoragePosition; subclasses decide how flushing is tracked.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

import java.util.Objects;

public abstract class VisitPosition extends StoragePosition {
	/**
	 * Rejects a null reference or position with NullPointerException before the superclass
	 * receives them.
	 */
	public VisitPosition(final StoredSessionReference sessionReference_, final Integer positionInFile_) {
		super(Objects.requireNonNull(sessionReference_), Objects.requireNonNull(positionInFile_));
	}

	/**
	 * Skips the null checks; isAlreadyStored stays false while no reference is set.
	 */
	protected VisitPosition() {
	}

	/**
	 * All three must hold, a reference, a unique session id on it and a position of zero or more,
	 * so a position of -1 gives false.
	 */
	public boolean isAlreadyStored() {
		return this.getStoredSessionReference() != null && this.getStoredSessionReference().getUniqueSessionId() != null && this.getPositionInFile() >= 0;
	}

	public abstract boolean isAlreadyFlushed();

	public abstract void setIsFlushed();

	@Override
	public String toString() {
		return "VisitPosition [sRef = " + this.getStoredSessionReference() + ", pos = " + this.getPositionInFile() + "]";
	}
}
