/*
 * Creates a Server-type incident with the fixed repository summary text as its message and the
 * caller's text as its description, bound to the repository summary rule. Only the description
 * varies between instances.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.global.IncidentRuleDescriptions;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

/**
 * Descriptor of a repository summary incident
 *
 */
public class PWHSummaryIncidentDescriptor extends ServerIncidentDescriptor {

	public PWHSummaryIncidentDescriptor(String description) {
		setMessage(IncidentRuleDescriptions.PWH_SUMMARY);
		setDescription(description);
		RuleConfigReference serverMemoryRule = ServerIncidentRuleFactory.getInstance().getRepositorySummaryRule();
		setRuleConfigReference(serverMemoryRule);
	}
}
