package com.dynatrace.diagnostics.server.shared.util;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Result of searching the session for a path. Contains the according {@link SessionReference} (which might be null if no session was found) as well as the
 * timeframe (start and end timestamp) for which the session was valid.
 */
public class FindSessionForPathResult {

	private SessionReference sessionReference;
	/**
	 * Both bounds default to -1, meaning not set. The start and end can be set independently, so
	 * one can stay -1 while the other is set.
	 */
	private long timeframeStart = -1;
	private long timeframeEnd = -1;

	public FindSessionForPathResult() {
	}


	public FindSessionForPathResult(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}


	/**
	 * Only a null reference counts as not found; the timeframe is not consulted.
	 */
	public boolean sessionFound() {
		return sessionReference != null;
	}

	public void setTimeframe(long timeframeStart, long timeframeEnd) {
		this.timeframeStart = timeframeStart;
		this.timeframeEnd = timeframeEnd;
	}

	public void setTimeframeStart(long timeframeStart) {
		this.timeframeStart = timeframeStart;
	}


	public void setTimeframeEnd(long timeframeEnd) {
		this.timeframeEnd = timeframeEnd;
	}


	public SessionReference getSessionReference() {
		return sessionReference;
	}


	public long getTimeframeStart() {
		return timeframeStart;
	}


	/** Please note that the timeframe end returns -1 if it has not been set! */
	public long getTimeframeEnd() {
		return timeframeEnd;
	}

}
