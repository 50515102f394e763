/*
 * Carries the stored session metadata list back to the sessions portlet, where
 * SessionsDataProvider reads it with getSessionMetaData once the response identifier is
 * SessionStatus. The list is stored and returned as given and may be null; the provider then
 * treats it as empty.
 */
package com.dynatrace.diagnostics.portlets.session;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;

import java.util.List;

/**
 * Response that contains
 * the Session portlet response data.
 *
 */
public class SessionsStatusResponse extends InternalPortletResponse {
	
	/**
   * All session information
   */
  private List<StoredSessionMetaData> sessionMetaData;
  
	/**
	 * Initializes the sessions status response.
	 */
	public SessionsStatusResponse() {
		// The no-argument form always uses the SessionStatus identifier, the only one the provider
		// acts on.
		super(InternalRequestResponseIdentifier.SessionStatus);
	}
	
	public SessionsStatusResponse(InternalRequestResponseIdentifier anInternalRequestResponseIdentifier) {
		super(anInternalRequestResponseIdentifier);
	}

	public void setSessionMetaData(List<StoredSessionMetaData> sessionMetaData) {
		this.sessionMetaData = sessionMetaData;
	}
	
	public List<StoredSessionMetaData> getSessionMetaData() {
		return sessionMetaData;
	}
}
