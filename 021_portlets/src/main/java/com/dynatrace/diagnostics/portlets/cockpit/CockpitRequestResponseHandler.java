/*
 * Answers cockpit portlet requests on the server side. For a request id that
 * CockpitNewDataProvider reports as the default refresh, it fills the given CockpitRefreshResponse
 * with the purepath session references and the current incident statistic from the base server.
 * Any other request gets null.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.server.interfaces.BaseServerInterface;

public class CockpitRequestResponseHandler extends AbstractRequestResponseHandler {

	public CockpitRequestResponseHandler() {
		super();
	}

	/**
	 * Returns the same response object it was given, after filling it, or null.
	 */
	public PortletResponseInterface handlePortletRequest(
			ProgressInfoInterface piInfo, PortletTypeInterface pType,
			PortletRequestInterface pRequest, PortletResponseInterface pResponse) {
        
		int requestId = pRequest.getRequestId();

		// Only default refresh requests are handled; the check is made on the request id alone.
		if (CockpitNewDataProvider.isDefaultRefreshRequest(requestId)) {
        	
        	// Assumes the caller passed a CockpitRefreshResponse for this request id; any other
        	// type throws ClassCastException.
        	CockpitRefreshResponse cockpitRefreshResponse = (CockpitRefreshResponse)pResponse;
			BaseServerInterface baseServer = this.getBaseServer();
			
			// collect all session references
        	cockpitRefreshResponse.setSessionReferences(baseServer.getSessionReferences(null, SessionMetaDataInterface.StoredSessionType.purepath));
			
        	// collect actual incident statistic
        	cockpitRefreshResponse.setIncidentStatistic(baseServer.getIncidentStatistic());
        	
        	return cockpitRefreshResponse;
        	
        }
		
		// Any request that is not a refresh ends up here.
		return null;
	}

	/**
	 * Looks up the server through the adapter key "baseServerInterface" and casts it; the key must
	 * match what the handler was registered with.
	 */
	protected BaseServerInterface getBaseServer() {
		return (BaseServerInterface)this.getAdapter("baseServerInterface");
	}

}
