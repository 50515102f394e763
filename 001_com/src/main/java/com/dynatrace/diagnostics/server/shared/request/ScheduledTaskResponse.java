package com.dynatrace.diagnostics.server.shared.request;

/**
 * Base class for responses for scheduled tasks requests
 * 
 */
public abstract class ScheduledTaskResponse extends InternalPortletResponse {
	/**
	 * Initializes ScheduledTaskResponse object with the request specific identifier
	 * 
	 * @param requestType request identifier
	 */
	public ScheduledTaskResponse(
			InternalRequestResponseIdentifier requestType) {
		// No state of its own; subclasses pass their response identifier straight through.
		super(requestType);
	}
}
