package com.dynatrace.diagnostics.sdk.dashboard.events;

import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;

/**
 * Takes a request of a dashlet to send, with the text that tells the user about it.
 */
public interface PortletRequestPostInterface<R extends PortletRequestInterface> {

	void postRequest(R portletRequest, String description);
}
