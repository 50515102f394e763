package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.UUID;

/**
 * Asks the client to delete the sessions of the request.
 */
public class DeleteSessionsRequest extends InteractiveSessionsBasedRequest {

	public DeleteSessionsRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		super(portletId, identifier);
	}
}
