/*
 * Describes the server incident for an agent whose capturing is disabled. It uses a fixed rule
 * description as the message, the caller's text as the description, the agent itself, and the
 * capturing-disabled rule from the shared rule factory.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.IncidentRuleDescriptions;

public class AgentCapturingDisabledIncidentDescriptor extends ServerIncidentDescriptor {

	public AgentCapturingDisabledIncidentDescriptor(AgentInfo info, String incidentText) {
		setMessage(IncidentRuleDescriptions.AGENT_CAPTURING_DISABLED);
		setDescription(incidentText);
		setAgent(info);
		setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getAgentCapturingDisabledRule());
	}

}
