package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A request on a user's action that works on several sessions at once (e.g. to download or
 * export them).
 */
public class InteractiveSessionsBasedRequest extends InteractivePortletRequest {

	private final List<SessionReference> sessionReferences = new ArrayList<SessionReference>();
	private boolean checkConfidentialStrings;

	public InteractiveSessionsBasedRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		super(portletId, identifier);
	}

	/** Makes the session the only one of the request. */
	@Override
	public void setSessionReference(SessionReference sessionReference) {
		sessionReferences.clear();
		if (sessionReference != null) {
			sessionReferences.add(sessionReference);
		}
	}

	public void setSessionReferences(Collection<? extends SessionReference> references) {
		sessionReferences.clear();
		if (references != null) {
			sessionReferences.addAll(references);
		}
	}

	public void addSessionReference(SessionReference sessionReference) {
		sessionReferences.add(sessionReference);
	}

	public List<SessionReference> getSessionReferences() {
		return sessionReferences;
	}

	/** Whether the sessions are checked for confidential strings before they are exported. */
	public boolean isCheckConfidentialStrings() {
		return checkConfidentialStrings;
	}

	public void setCheckConfidentialStrings(boolean checkConfidentialStrings) {
		this.checkConfidentialStrings = checkConfidentialStrings;
	}
}
