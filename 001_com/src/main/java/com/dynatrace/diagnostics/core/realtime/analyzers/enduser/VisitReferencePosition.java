/*
 * A StoragePosition for visit references that, unlike VisitPosition, passes reference and position
 * through without null checks and has no flushed state.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

public class VisitReferencePosition extends StoragePosition {
	public VisitReferencePosition(final StoredSessionReference sessionReference_, final Integer positionInFile_) {
		super(sessionReference_, positionInFile_);
	}
}
