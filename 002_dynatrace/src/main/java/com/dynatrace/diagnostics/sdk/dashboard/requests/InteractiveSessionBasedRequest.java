/*
 * Adds one session reference to an interactive request and makes it part of request equality. Two
 * such requests count as equal only if the inherited check passes and both name the same session
 * or both name none.
 */
package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A request on a user's action that works on one session.
 */
public class InteractiveSessionBasedRequest extends InteractivePortletRequest implements SessionBasedRequest {

	private SessionReference sessionReference;

	public InteractiveSessionBasedRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		super(portletId, identifier);
	}

	@Override
	public void setSessionReference(SessionReference sessionReference) {
		// Replaces any earlier session; passing null removes it.
		this.sessionReference = sessionReference;
	}

	@Override
	public SessionReference getSessionReference() {
		return sessionReference;
	}

	@Override
	public boolean isEqualRequest(PortletRequestInterface other) {
		if (!super.isEqualRequest(other)) {
			return false;
		}
		SessionReference otherReference = ((InteractiveSessionBasedRequest) other).sessionReference;
		// Both null counts as equal. A reference compared with null is unequal, whichever side is
		// null.
		return sessionReference == null ? otherReference == null : sessionReference.equals(otherReference);
	}
}
