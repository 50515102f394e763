package com.dynatrace.diagnostics.server.shared.request;

import java.util.UUID;

/**
 * Extension of {@link InternalSessionBasedRequest} required by schedule
 * managment operations
 * 
 */
public abstract class ScheduledTaskRequest extends
		InternalSessionBasedRequest {
	/**
	 * Initializes ScheduledTaskRequest object from arguments
	 * 
	 * @param sessionId user's session ID
	 * @param requestType request type identifier
	 */
	public ScheduledTaskRequest(UUID sessionId,
			InternalRequestResponseIdentifier requestType) {
		// Adds no state of its own. Each schedule operation passes its own request identifier
		// straight through.
		super(sessionId, requestType);
	}
}
