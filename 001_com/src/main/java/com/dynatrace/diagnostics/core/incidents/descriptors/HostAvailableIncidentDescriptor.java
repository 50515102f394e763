/*
 * Server-typed incident stating that a host is available. The message names the host taken from
 * the agent info, while the given set of agent references records which agents are attached.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.IncidentType;
import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.agent.AgentReference;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

import java.util.Set;

public class HostAvailableIncidentDescriptor extends ServerIncidentDescriptor {

	public HostAvailableIncidentDescriptor(AgentInfo agentInfo, Set<AgentReference> agents) {
		// The rule comes from a static factory method rather than the factory's shared instance,
		// unlike most other descriptors.
		RuleConfigReference rule = ServerIncidentRuleFactory.createHostAvailabilityRule();

		setIncidentType(IncidentType.Server);
		setRuleConfigReference(rule);
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_HOST_AVAILABLE, agentInfo.getHost()));
		setAgents(agents);
	}


}
