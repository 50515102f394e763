/*
 * Agent-shutdown incident built from agent info and the caller's rule. Because the base class
 * copies severity from the rule, the severity follows that rule, and the message names the agent
 * instance.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.IncidentType;
import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

public class AgentShutdownIncidentDescriptor extends BaseIncidentDescriptor {

	public AgentShutdownIncidentDescriptor(AgentInfo info, RuleConfigReference rule) {
		setIncidentType(IncidentType.AgentShutdown);
		setRuleConfigReference(rule);
		setAgent(info);
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_AGENT_SHUTDOWN, info.getInstanceName(false)));
	}

}
