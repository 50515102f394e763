package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Names one session that a stored dashboard refers to: the session's unique id and its name to
 * display.
 */
public class SessionIdentificationInfo {

	private final String sessionId;
	private final String sessionName;

	public SessionIdentificationInfo(String sessionId, String sessionName) {
		this.sessionId = sessionId;
		this.sessionName = sessionName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSessionName() {
		return sessionName;
	}

	@Override
	public String toString() {
		return sessionName != null ? sessionName : sessionId;
	}
}
