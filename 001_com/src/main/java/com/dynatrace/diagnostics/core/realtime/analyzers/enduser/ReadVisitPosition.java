package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

/**
 * 
 * A ReadVisitPosition contains information about the position in the file where the visit can be found and from where it was read
 *
 */
public class ReadVisitPosition extends VisitPosition {
	
	public ReadVisitPosition(StoredSessionReference fileReference, Integer visitPosition) {
		super(fileReference, visitPosition);
	}
	
	/**
	 * Intentionally does nothing: for a visit read from a file, the flushed state follows the
	 * stored state.
	 */
	@Override
	public void setIsFlushed() {
	}
	
	@Override
	public boolean isAlreadyFlushed() {
		// A visit read from a file counts as flushed exactly when it is stored.
		return isAlreadyStored();
	}

	@Override
	public boolean isAlreadyStored() {
		return super.isAlreadyStored();
	}	
	
}
