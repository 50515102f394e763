/*
 * Portlet request to freeze or unfreeze a set of live sessions held on a given server; the freeze
 * flag selects which. The request is tagged with the FreezeSessions identifier. All three fields
 * are set only in the constructor, have no setters, and are not checked for null.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.ServerReference;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;

import java.util.Set;
import java.util.UUID;

public final class FreezeSessionsRequest extends InternalPortletRequest {

	private Set<LiveSessionReference> sessionReferences = null;
	private boolean freeze;
	private ServerReference sourceReference;

	public FreezeSessionsRequest(UUID dashboardInstanceId, boolean freeze, ServerReference sourceRef, Set<LiveSessionReference> sessionReferences) {
		super(dashboardInstanceId, InternalRequestResponseIdentifier.FreezeSessions);
		this.sourceReference = sourceRef;
		this.sessionReferences = sessionReferences;
		this.freeze = freeze;
	}
	
	public ServerReference getSourceReference() {
		return this.sourceReference;
	}
	
	public Set<LiveSessionReference> getSessionReferences() {
		return this.sessionReferences;
	}

	public boolean isFreeze() {
		return this.freeze;
	}
}
