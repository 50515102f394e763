package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;

/**
 * Handles the custom requests of a portlet type where the data is (server side or offline).
 * The objects it works with are handed in by name before a request is handled.
 */
public interface RequestResponseHandlerInterface {

	void setAdapter(String name, Object adapter);

	/** Answers the request into the response and returns the response. */
	PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo, PortletTypeInterface portletType,
			PortletRequestInterface portletRequest, PortletResponseInterface portletResponse);
}
