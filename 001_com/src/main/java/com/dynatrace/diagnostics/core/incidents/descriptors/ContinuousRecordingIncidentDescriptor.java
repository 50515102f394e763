/*
 * Describes the server incident for stopped continuous transaction storage, using the caller's
 * rule and the agent name in both the message and the description.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

public class ContinuousRecordingIncidentDescriptor extends ServerIncidentDescriptor {

	public ContinuousRecordingIncidentDescriptor(RuleConfigReference rule,
			String agentName) {
		setRuleConfigReference(rule);
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_CONTINUOUS_TRANSACTION_STORAGE_STOPPED, agentName));
		setDescription(TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_CONTINUOUS_TRANSACTION_STORAGE_STOPPED_DESCRIPTION, agentName));

	}

}
