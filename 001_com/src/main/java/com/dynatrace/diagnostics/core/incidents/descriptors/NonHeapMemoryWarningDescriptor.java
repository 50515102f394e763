/*
 * Creates a Server-type incident bound to the server memory rule from the shared rule factory. It
 * carries the caller's message and description unchanged, and the incident type comes from the
 * parent constructor.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

/**
 * Descriptor of a Non-heap memory warning.
 *
 */
public class NonHeapMemoryWarningDescriptor extends ServerIncidentDescriptor {
	
	public NonHeapMemoryWarningDescriptor(String message, String description) {
		RuleConfigReference ruleReference = ServerIncidentRuleFactory.getInstance().getServerMemoryRule();
		setRuleConfigReference(ruleReference);
		setMessage(message);
		setDescription(description);
	}
}
