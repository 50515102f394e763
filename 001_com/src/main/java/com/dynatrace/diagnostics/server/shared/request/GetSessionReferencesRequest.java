/*
 * Value object naming which sessions to list: a session type plus a stored-session subtype. Both
 * are set only in the constructor, are not validated, and are read back through the getters.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;

public class GetSessionReferencesRequest {

	private SessionType sessionType;
	private StoredSessionType storedSessionType;
	
	public GetSessionReferencesRequest(SessionType sessionType, StoredSessionType storedSessionType) {
		this.sessionType = sessionType;
		this.storedSessionType = storedSessionType;
	}
	
	public SessionType getSessionType() {
		return this.sessionType;
	}
	
	public StoredSessionType getStoredSessionType() {
		return this.storedSessionType;
	}
}
