/*
 * Pairs a dashboard source with the session it reads from; both are set once in the constructor
 * and only read afterwards, and neither is checked for null.
 */
package com.dynatrace.diagnostics.sdk.sessions;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;

/**
 * Where a dashboard takes its data from: a source within a session.
 */
public class DataSourceReference {

	private final AbstractSourceReference sourceReference;
	private final SessionReference sessionReference;

	public DataSourceReference(AbstractSourceReference sourceReference, SessionReference sessionReference) {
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
