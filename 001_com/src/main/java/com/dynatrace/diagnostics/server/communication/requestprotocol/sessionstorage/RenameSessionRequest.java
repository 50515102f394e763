/*
 * Holds the data for renaming a stored session: the new name, the new description and the target
 * session reference. The constructor sets them as public final fields, and
 * RenameSessionRequestProtocol reads them directly.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

public class RenameSessionRequest {
	
	public final String newName;
	public final String newDescription;
	public final SessionReference sessionReference;

	public RenameSessionRequest(String newName, String newDescription, SessionReference sessionReference) {
		this.newName = newName;
		this.newDescription = newDescription;
		this.sessionReference = sessionReference;
	}
}
