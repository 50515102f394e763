package com.dynatrace.diagnostics.sdk.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;

/**
 * Where dashlets get their data: it answers a dashlet's request.
 */
public interface DashboardDataAccessInterface {

	/** Answers the request of a dashlet of the type into the response and returns the response. */
	PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo, PortletTypeInterface portletType,
			PortletRequestInterface portletRequest, PortletResponseInterface portletResponse);
}
