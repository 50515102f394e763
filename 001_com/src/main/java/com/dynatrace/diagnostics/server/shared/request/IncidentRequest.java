/*
 * Interactive request that names one rule configuration by its key id, together with the session
 * it belongs to. Both are fixed at construction.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.UUID;

public class IncidentRequest extends InteractiveSessionBasedRequest
{
	private String	ruleConfigKeyId	= null;

	public IncidentRequest(UUID uniqueRequestId, String ruleConfigKeyId,
			SessionReference sessionReference)
	{
		super(uniqueRequestId, InteractiveRequestResponseIdentifier.Incident);
		this.ruleConfigKeyId = ruleConfigKeyId;
		// The session goes to the base class, and only the key id is kept in this class.
		setSessionReference(sessionReference);
	}

	public String getRuleConfigKeyId()
	{
		return ruleConfigKeyId;
	}

}
