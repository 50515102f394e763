package com.dynatrace.diagnostics.sdk.dashboard.events;

import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;

/**
 * Gets the response to the request of a posted event.
 */
public interface PortletResponseHandlerInterface {

	/** @return whether the response was handled */
	boolean handlePortletResponse(PortletRequestEvent requestEvent, PortletResponseInterface portletResponse);
}
