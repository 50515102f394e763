/*
 * Session-based request with its identifier fixed to AddCustomIncident. It carries a rule
 * configuration key id set once in the constructor, which has no setter, and a custom-event flag
 * that stays false until setCustomEvent is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.UUID;

public class AddCustomIncidentRequest extends InteractiveSessionBasedRequest {

	private String ruleConfigKeyId;
	private boolean customEvent;
	
	public AddCustomIncidentRequest(UUID portletId, String ruleConfigKeyId, SessionReference sessionRef) {
		super(portletId, InteractiveRequestResponseIdentifier.AddCustomIncident);
		this.ruleConfigKeyId = ruleConfigKeyId;
		// The session reference goes through the inherited setter after super runs, because the
		// superclass constructor shown here does not take it.
		setSessionReference(sessionRef);
	}
	
	public void setCustomEvent(boolean flag) {
		this.customEvent = flag;
	}
	
	public boolean isCustomEvent() {
		return this.customEvent;
	}
	
	public String getRuleConfigKeyId() {
		return ruleConfigKeyId;
	}
}
