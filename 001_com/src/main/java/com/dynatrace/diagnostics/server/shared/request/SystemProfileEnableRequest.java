package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Collection;
import java.util.UUID;

/**
 * Enables or disables list of system profiles
 * 
 */
public class SystemProfileEnableRequest extends InteractivePortletRequest {
	/**
	 * Null until setSessionReferences runs; the getter returns it unchanged.
	 */
	private Collection<SessionReference> sessionReferences;
	/**
	 * Defaults to false, so without setEnabled(true) the request asks to disable the listed
	 * profiles.
	 */
	private boolean enabled = false;
	/**
	 * A plain count that defaults to 0. Nothing here checks it against the size of
	 * sessionReferences.
	 */
	private int numEnabledProfiles = 0;
	
	/**
	 * Class constructor
	 * 
	 * @param sessionId
	 *            session ID
	 * @param requestType
	 *            type of request
	 */
	public SystemProfileEnableRequest(UUID sessionId, InteractiveRequestResponseIdentifier requestType) {
		super(sessionId, requestType);
	}
	
	/**
	 * Returns true if the profile should be enabled
	 * 
	 * @return true if enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Sets the profile state to enabled or disabled
	 * 
	 * @param enabled
	 *            true if enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Sets the session references list
	 * 
	 * @param sessionReferences
	 *            session references object to set
	 */
	public void setSessionReferences(Collection<SessionReference> sessionReferences) {
		// Stored by reference, not copied, so later changes to the caller's collection show up in
		// this request.
		this.sessionReferences = sessionReferences;
	}
	
	/**
	 * Returns the session references list for the profiles to be enabled/disabled
	 * 
	 * @return the session references list
	 */
	public Collection<SessionReference> getSessionReferences() {
		return sessionReferences;
	}

	/**
	 * Sets the number of enabled profiles
	 * 
	 * @param numEnabledProfiles
	 * 			the number to set
	 */
	public void setNumEnabledProfiles(int numEnabledProfiles) {
		this.numEnabledProfiles = numEnabledProfiles;
	}

	/**
	 * Returns the number of enabled profiles
	 * 
	 * @return
	 * 		number of enabled profiles
	 */
	public int getNumEnabledProfiles() {
		return numEnabledProfiles;
	}
}
