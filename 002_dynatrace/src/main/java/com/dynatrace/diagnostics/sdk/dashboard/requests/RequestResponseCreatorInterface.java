package com.dynatrace.diagnostics.sdk.dashboard.requests;

/**
 * Makes the request object for a type and id read from the wire, and the empty response that
 * the answer to a request is read into.
 */
public interface RequestResponseCreatorInterface {

	PortletRequestInterface createPortletRequest(RequestResponseType requestResponseType, int portletRequestId);

	/** Null if the request has no response. */
	PortletResponseInterface createPortletResponse(PortletRequestInterface portletRequest);
}
