/*
 * Agent-lost incident that reuses the whole agent-shutdown setup (type, rule, rule severity,
 * agent) and only swaps in the connection-lost message.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

public class AgentLostIncidentDescriptor extends AgentShutdownIncidentDescriptor {

	public AgentLostIncidentDescriptor(AgentInfo info, RuleConfigReference rule) {
		super(info, rule);
		// Must run after super, because the parent constructor sets the shutdown message, which
		// this one replaces.
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_AGENT_CONNECTION_LOST, info.getInstanceName(false)));
	}

}
