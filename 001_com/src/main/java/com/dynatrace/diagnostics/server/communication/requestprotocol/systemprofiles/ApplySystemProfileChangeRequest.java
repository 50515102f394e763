package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.memento.diff.MementoDiff;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Objects;

/**
 * Immutable pair of a session reference and a memento diff describing a system profile change. The
 * constructor rejects null for either one through Objects.requireNonNull, so both getters always
 * return non-null values.
 */
public class ApplySystemProfileChangeRequest {
    private final SessionReference sessionReference;
    private final MementoDiff systemProfileDiff;
    
    public ApplySystemProfileChangeRequest(final SessionReference sessionReference, final MementoDiff systemProfileDiff) {
    	this.sessionReference = Objects.requireNonNull(sessionReference);
    	this.systemProfileDiff = Objects.requireNonNull(systemProfileDiff);
	}

	public SessionReference getSessionReference() {
    	return sessionReference;
    }
    
    public MementoDiff getSystemProfileDiff() {
	    return systemProfileDiff;
    }
}
