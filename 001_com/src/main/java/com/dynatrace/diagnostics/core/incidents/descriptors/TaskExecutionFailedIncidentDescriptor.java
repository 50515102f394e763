/*
 * Creates a Server-type incident for a failed task, bound to the task execution rule from the
 * shared rule factory. It carries the caller's message and description without any change or null
 * check.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

/**
 * Descriptor of a server incident informing about a task failure.
 *
 */
public class TaskExecutionFailedIncidentDescriptor extends ServerIncidentDescriptor {

	public TaskExecutionFailedIncidentDescriptor(String message, String description) {
		RuleConfigReference ruleReference = ServerIncidentRuleFactory.getInstance().getTaskExecutionRule();
		setRuleConfigReference(ruleReference);
		setMessage(message);
		setDescription(description);
	}
	
	
	
	

}
