package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Where a new dashboard takes its data from: a source and, for session data, the session (null
 * for live data of the server).
 */
public class DataSource {

	final AbstractSourceReference sourceReference;
	final SessionReference sessionReference;

	public DataSource(AbstractSourceReference sourceReference, SessionReference sessionReference) {
		this.sourceReference = sourceReference;
		this.sessionReference = sessionReference;
	}

	public AbstractSourceReference getSourceReference() {
		return sourceReference;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}
}
