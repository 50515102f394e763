/*
 * Carries one incident record to the server as an interactive request. The request is scoped to
 * the session named in that record's key.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;

import java.util.UUID;

public class IncidentActionRequest extends InteractiveSessionBasedRequest
{
	private IncidentRecord 		incident 			= null;

	
	public IncidentActionRequest(UUID uniqueRequestId, IncidentRecord incident) 
	{
		super(uniqueRequestId, InteractiveRequestResponseIdentifier.IncidentAction);
		this.incident = incident;
		
		// The session comes from the incident's key. A null incident, or one without a key, fails
		// here with a NullPointerException.
		setSessionReference(incident.getKey().getSessionReference());
	}
	
	
	public IncidentRecord getIncident() 
	{
		return incident;
	}
}
