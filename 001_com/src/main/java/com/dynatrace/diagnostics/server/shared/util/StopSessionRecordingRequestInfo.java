/*
 * Carries the session reference for a request to stop recording; it has no setter, so it holds
 * whatever was passed to the constructor, null included.
 */
package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

public class StopSessionRecordingRequestInfo {
	
	private SessionReference sessionReference = null;

	public StopSessionRecordingRequestInfo(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

}
