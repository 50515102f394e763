package com.dynatrace.diagnostics.server.communication.requestprotocol.systemprofiles;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

/**
 * Parameters of a request that stores a system profile for a given session reference.
 */
public class StoreSystemprofileRequest {

	public SessionReference sessionReference;
	public ApplicationConfig systemProfile;
	/**
	 * Set on the receiving side when deserialization failed. The other fields may then be null or
	 * only partly filled.
	 */
	public boolean errorOccurred;

	public StoreSystemprofileRequest(SessionReference sessionReference, ApplicationConfig systemProfile) {
		this.sessionReference = sessionReference;
		this.systemProfile = systemProfile;
	}

	public StoreSystemprofileRequest() {
	}
}
