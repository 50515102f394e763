/*
 * Holds the session and host names for one remote database agent data request.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;

public class DbAgentDataRequestInfo {
	private final SessionReference sessionReference;
	private final Collection<String> hostsToInspect;

	public DbAgentDataRequestInfo(SessionReference sessionReference, Collection<String> hostnamesToInspect) {
		this.sessionReference = sessionReference;
		// Keeps the caller's collection itself rather than a copy, so later changes to it show
		// through.
		this.hostsToInspect = hostnamesToInspect;
	}

	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public Collection<String> getHostsToInspect() {
		return hostsToInspect;
	}
}
