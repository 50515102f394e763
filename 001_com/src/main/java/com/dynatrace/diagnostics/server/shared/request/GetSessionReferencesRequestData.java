/*
 * Holds the criteria for a request for session references: a session type and a stored session
 * type. Both are fixed at construction and neither is checked for null.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;

public class GetSessionReferencesRequestData {

	private SessionType sessionType;
	private SessionMetaDataInterface.StoredSessionType storedSessionType;
	
	public GetSessionReferencesRequestData(SessionType sessionType, SessionMetaDataInterface.StoredSessionType storedSessionType) {
		this.sessionType = sessionType;
		this.storedSessionType = storedSessionType;
	}

	public SessionType getSessionType() {
		return sessionType;
	}
	
	public SessionMetaDataInterface.StoredSessionType getStoredSessionType() {
		return storedSessionType;
	}
	
}
