package com.dynatrace.diagnostics.portlets.session;

import com.dynatrace.diagnostics.server.shared.request.InternalPortletRequest;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;

import java.util.UUID;

/**
 * Request to get data for the 
 * Session portlet.
 *
 */
public class SessionsStatusRequest extends InternalPortletRequest {
	
	/**
	 * Initializes a sessions status request with initialized portlet
	 * UUID.
	 */
	public SessionsStatusRequest(UUID aPortletId, InternalRequestResponseIdentifier anInternalRequestResponseIdentifier) {
		// The identifier is passed in rather than fixed. SessionsDataProvider creates these
		// through createInternalRequest with SessionStatus.
		super(aPortletId, anInternalRequestResponseIdentifier);
	}
}
