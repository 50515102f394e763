/*
 * System profiles request whose constructor only passes id and type to the parent.
 */
package com.dynatrace.diagnostics.server.shared.request;

import java.util.UUID;

public class QuietSystemProfilesRequest extends SystemProfilesRequest {

	public QuietSystemProfilesRequest(UUID uid, InternalRequestResponseIdentifier requestType) {
		super(uid, requestType);
	}

}
