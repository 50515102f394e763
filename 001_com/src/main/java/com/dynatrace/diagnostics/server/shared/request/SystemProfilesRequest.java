package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Operates on system profiles
 * 
 */
public class SystemProfilesRequest extends InternalPortletRequest {
	/**
	 * Class constructor.
	 * 
	 * @param sessionId user's session ID
	 * @param requestType request type identifier
	 */
	public SystemProfilesRequest(UUID sessionId, InternalRequestResponseIdentifier requestType) {
		super(sessionId, requestType);
	}

	/**
	 * Stays null until setSessionReferences or addSessionReference runs, so the getter can return
	 * null.
	 */
	private List<SessionReference> sessionReferences = null;

	/**
	 * Sets the session references
	 * 
	 * @param sessionReferences session references list to set
	 */
	public void setSessionReferences(List<SessionReference> sessionReferences) {
		this.sessionReferences = sessionReferences;
	}

	/**
	 * Adds a session reference to the session references list
	 * 
	 * @param sessionReference session reference to add
	 */
	public void addSessionReference(SessionReference sessionReference) {
		if (sessionReferences == null) {
			// The list is created lazily on the first add. A list given through
			// setSessionReferences is appended to directly, so it must be modifiable.
			sessionReferences = new ArrayList<SessionReference>(1);
		}
		sessionReferences.add(sessionReference);
	}

	/**
	 * Returns the session references list
	 * 
	 * @return session references list
	 */
	public List<SessionReference> getSessionReferences() {
		return sessionReferences;
	}
}
