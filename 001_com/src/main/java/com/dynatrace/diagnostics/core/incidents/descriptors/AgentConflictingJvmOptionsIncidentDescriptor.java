/*
 * Describes a server incident for an agent started with a black-listed JVM option. The message
 * merges the agent instance name with the entry's message, and the rule is the shared
 * conflicting-options rule.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.global.AgentCommandLineBlackListEntry;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

public class AgentConflictingJvmOptionsIncidentDescriptor extends ServerIncidentDescriptor {

	public AgentConflictingJvmOptionsIncidentDescriptor(AgentInfo info, AgentCommandLineBlackListEntry agentBlackListEntry) {
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_AGENT_CONFLICTING_JVM_OPTION_WITH_OPTION, info.getInstanceName(), agentBlackListEntry.getMessage()));
		setAgent(info);
		setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getAgentConflictingJvmOptionsRule());
		// Severity comes from the black-list entry rather than the rule, and it is applied last
		// among these setters.
		setSeverity(agentBlackListEntry.getSeverity());
	}
}
