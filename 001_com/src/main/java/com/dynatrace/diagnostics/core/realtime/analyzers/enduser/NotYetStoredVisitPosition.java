/*
 * A write position for a visit that has not been persisted yet; it reports being neither stored
 * nor flushed.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

public class NotYetStoredVisitPosition extends WriteVisitPosition {
	public NotYetStoredVisitPosition(long visitStartTime) {
		super(visitStartTime);
	}

	@Override
	public boolean isAlreadyStored() {
		return false;
	}

	@Override
	public boolean isAlreadyFlushed() {
		return false;
	}

}
