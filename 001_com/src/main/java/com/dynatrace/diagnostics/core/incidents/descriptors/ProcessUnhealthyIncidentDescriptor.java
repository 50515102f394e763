/*
 * Creates a Server-type incident for an agent whose process is unhealthy. It uses the rule
 * reference the caller passes rather than one from the factory.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.status.RealtimeHealthAnalyzerConfiguration;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

/**
 * Incident raised when a monitored process becomes unhealthy.
 * 
 */
public class ProcessUnhealthyIncidentDescriptor extends ServerIncidentDescriptor {

	public ProcessUnhealthyIncidentDescriptor(RuleConfigReference ruleReference, AgentInfo agent) {
		setAgent(agent);
		setRuleConfigReference(ruleReference);
		// Severity is copied from the given rule, so a null ruleReference throws
		// NullPointerException here.
		setSeverity(ruleReference.getSeverity());
		// The message merges the agent instance name with the GC activity threshold and the GC
		// violation sample count from the health analyzer configuration, so agent must be
		// non-null.
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_GC_UNHEALTHY, agent.getAgentInstanceName(),
				RealtimeHealthAnalyzerConfiguration.gcActivityThreshold,
				RealtimeHealthAnalyzerConfiguration.violationCounterSamplesGc));

	}

}
