/*
 * Handler that does no work for the requests it receives and returns the response it was given
 * unchanged.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;

public class SchedulesOverviewResponseHandler extends AbstractRequestResponseHandler {
	
	/**
	 * The progress info, portlet type and request are ignored, and a null response comes back as
	 * null.
	 */
	public PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo, PortletTypeInterface portletType, 
			PortletRequestInterface portletRequest, PortletResponseInterface portletResponse) {
		return portletResponse;
	}
	
}
