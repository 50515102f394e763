package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Supplies the session that parts being restored belong to.
 */
public interface SessionReferenceProvider {

	SessionReference getSessionReference();
}
