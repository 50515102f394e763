/*
 * Incident for a stuck JVM, built from the event's agent record. It uses the agents-available
 * incident type, a message naming host and agent, a fixed description and the caller's rule.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.datacenter.events.JvmStuckEventRecord;
import com.dynatrace.diagnostics.core.incidents.IncidentType;
import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

public class JvmStuckIncidentDescriptor extends BaseIncidentDescriptor {

	public JvmStuckIncidentDescriptor(JvmStuckEventRecord eventRecord, RuleConfigReference rule) {
		setIncidentType(IncidentType.AgentsAvailable);

		final AgentRecord agentRecord = eventRecord.getAgentRecord();
		final String agentName = agentRecord.getName();
		final String hostName = agentRecord.getHostName();

		// The host name is merged before the agent name, matching the placeholder order of the
		// message text.
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_MESSAGE_STUCK_JVM, hostName, agentName));
		setDescription(Messages.ServerIncidentFactory_INCIDENT_DESCRIPTION_STUCK_JVM);
		setRuleConfigReference(rule);
		// Set after the rule, because the base class's rule setter copies the rule's severity;
		// this order makes the incident always severe.
		setSeverity(ClientServerConstants.Severity.severe);
	}

}
