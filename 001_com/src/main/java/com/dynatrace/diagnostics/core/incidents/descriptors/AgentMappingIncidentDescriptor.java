/*
 * Describes an agent whose mapping to system profiles did not resolve to exactly one profile,
 * naming the agent by name, computer and process id.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.sdk.ui.utils.TextEnumerationHelper;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.util.List;

public class AgentMappingIncidentDescriptor extends ServerIncidentDescriptor {

	public AgentMappingIncidentDescriptor(List<String> appIds, String agentName, String computerName, int processId, String agentMappingInfo) {
		// More than one id produces the matched-several-profiles message with the count and a
		// quoted id list. Zero or one id produces the did-not-match message and its fixed
		// description.
		if (appIds.size() > 1) {
			TextEnumerationHelper<String> enumerator = new TextEnumerationHelper<String>() {

				@Override
				public String getString(String item) {
					// Each id is wrapped in single quotes, so ids a and b appear as 'a' and 'b' in
					// the enumerated list.
					return '\'' + item + '\'';
				}
			};
			String applicationIdsList = TextUtils.enumerate(enumerator, appIds);

			setMessage(TextUtils.merge(
					Messages.ServerIncidentFactory_INCIDENT_AGENT_MATCHED_SYSTEM_PROFILES,
					CommonFormatter.getAgentInstanceName(agentName, computerName, processId),
					appIds.size()));
			setDescription(TextUtils.merge(
					Messages.ServerIncidentFactory_INCIDENT_AGENT_MATCHED_SYSTEM_PROFILES_DESCRIPTION,
					applicationIdsList, agentMappingInfo));
		} else {
			setMessage(TextUtils.merge(
					Messages.ServerIncidentFactory_INCIDENT_AGENT_DID_NOT_MATCH_SYSTEM_PROFILE,
					CommonFormatter.getAgentInstanceName(agentName, computerName, processId)));
			setDescription(Messages.ServerIncidentFactory_INCIDENT_AGENT_DID_NOT_MATCH_SYSTEM_PROFILE_DESCRIPTION);
		}

		// Both branches end up with the same agent-mapping rule.
		setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getAgentMappingRule());
	}

}
