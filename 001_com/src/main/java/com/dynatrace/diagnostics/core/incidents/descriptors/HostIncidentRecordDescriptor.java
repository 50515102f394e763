/*
 * Generic host incident that takes its message, rule and affected agent references directly from
 * the caller.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Set;

public class HostIncidentRecordDescriptor extends ServerIncidentDescriptor {

	public HostIncidentRecordDescriptor(String message, RuleConfigReference ruleConfigReference, Set<AgentReference> agentRefeferences) {
		setMessage(message);
		setRuleConfigReference(ruleConfigReference);
		setAgents(agentRefeferences);
	}

}
