/*
 * Interactive session-based request, tagged EditIncident, that carries one incident record set at
 * construction. There is no setter, so the record cannot be swapped after the request is built.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;

import java.util.UUID;

public class EditIncidentRequest extends InteractiveSessionBasedRequest {

	/**
	 * the IncidentRecord for which the request is sent
	 */
	private IncidentRecord incidentRecord;
	
	
	/**
	 * this is the request for incident activity
	 */
	public EditIncidentRequest(UUID requestID, IncidentRecord incidentRecord) {
		
		super(requestID, InteractiveRequestResponseIdentifier.EditIncident);
		// No null check is made here, so getIncidentRecord returns null if the caller passed null.
		this.incidentRecord = incidentRecord;
		
	}

	public IncidentRecord getIncidentRecord() {
		return incidentRecord;
	}

}
