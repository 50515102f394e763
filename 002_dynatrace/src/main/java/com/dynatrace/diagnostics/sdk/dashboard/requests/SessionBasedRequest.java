package com.dynatrace.diagnostics.sdk.dashboard.requests;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A request that reads from one session; the session travels in the request's header.
 */
public interface SessionBasedRequest {

	SessionReference getSessionReference();
}
