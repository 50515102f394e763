package com.dynatrace.diagnostics.sdk.dashboard.requests;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * A request a dashlet sends for its data, known by its type and the id within the type (for
 * internal and interactive requests the ordinal of their identifier).
 */
public interface PortletRequestInterface {

	RequestResponseType getRequestType();

	int getRequestId();

	/** The session the request reads from. */
	void setSessionReference(SessionReference sessionReference);

	/** Whether the other request asks for the same data, so one answer serves both. */
	boolean isEqualRequest(PortletRequestInterface other);
}
