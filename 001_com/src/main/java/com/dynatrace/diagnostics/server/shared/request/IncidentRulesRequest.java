/*
 * Internal request for incident rules over a list of session references. The list is null until
 * setSessions is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.List;
import java.util.UUID;

public class IncidentRulesRequest extends InternalPortletRequest
{
	private List<SessionReference> sessions;
	
	public IncidentRulesRequest(UUID requestId,
			InternalRequestResponseIdentifier identifier)
	{
		// Always sends IncidentRules as its identifier, whatever identifier the caller passes.
		super(requestId, InternalRequestResponseIdentifier.IncidentRules);
	}

	/**
	 * @return the sessions
	 */
	public List<SessionReference> getSessions()
	{
		return sessions;
	}

	/**
	 * @param sessions the sessions to set
	 */
	public void setSessions(List<SessionReference> sessions)
	{
		this.sessions = sessions;
	}
}
