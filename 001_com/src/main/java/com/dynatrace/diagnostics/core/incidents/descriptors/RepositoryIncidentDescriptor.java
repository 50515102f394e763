/*
 * Creates a Server-type incident for a performance warehouse error, bound to the repository rule
 * from the shared rule factory, with message and description taken from the caller.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

/**
 * Descriptor of a deprecated performance warehouse error
 *
 */
@SuppressWarnings("deprecation")
public class RepositoryIncidentDescriptor extends ServerIncidentDescriptor {
	
	public RepositoryIncidentDescriptor(String message, String description, ClientServerConstants.Severity severity) {
		setDescription(description);
		setMessage(message);
		RuleConfigReference reference = ServerIncidentRuleFactory.getInstance().getRepositoryRule();
		setRuleConfigReference(reference);
		// The severity is stored exactly as given, and there is no fallback when it is null.
		setSeverity(severity);
	}
}
