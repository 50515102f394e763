package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.memento.diff.MementoDiff;

/**
 * Holds the server's reply to a profile change: an int apply state that is passed through without
 * interpretation and a diff of the resulting changes. Unlike the request, neither field is
 * null-checked.
 */
public class ApplySystemProfileChangeResponse {

	private final int applyState;
	private final MementoDiff systemProfileChanges;
	
    public ApplySystemProfileChangeResponse(final int applyState, final MementoDiff systemProfileChanges) {
    	this.applyState = applyState;
    	this.systemProfileChanges = systemProfileChanges;
	}

    public int getApplyState() {
    	return applyState;
    }
    
    public MementoDiff getSystemProfileChanges() {
    	return systemProfileChanges;
    }

}
