package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A task schedule whose parameters name a session (system profile).
 */
public interface SessionReferenceAwareTaskSchedule<P, R extends TaskResult> {

	void setSessionReference(SessionReference sessionReference);

	/**
	 * Gives the session with the given id the given name in the parameters.
	 */
	void applySystemProfileName(String sessionId, String sessionName);
}
