/*
 * Server incident for the Gomez convergence rule, carrying the caller's message and description
 * unchanged.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;

public class GomezIncidentDescriptor extends ServerIncidentDescriptor {

	public GomezIncidentDescriptor(String message, String description) {
		setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getGomezConvergenceRule());
		setMessage(message);
		setDescription(description);
	}

}
