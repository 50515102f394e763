/*
 * Creates a Server-type incident for a server downtime. The message and rule depend on whether the
 * downtime was unexpected, and the downtime's own message is appended when present.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.ServerDowntime;

/**
 * Incident descriptor for server unavailability
 *
 */
public class ServerOfflineIncidentDescriptor extends ServerIncidentDescriptor {

	public ServerOfflineIncidentDescriptor(ServerDowntime downtime) {

		String message;
		RuleConfigReference reference;
		// Unexpected downtime gets its own message and its own rule, so it can be configured
		// separately from other downtime.
		if (downtime.isUnexpectedDown()) {
			message = Messages.ServerIncidentFactory_INCIDENT_SERVER_OFFLINE_UNEXPECTED;
			reference = ServerIncidentRuleFactory.getInstance().getServerOfflineUnexpectedRule();
		} else {
			message = Messages.ServerIncidentFactory_INCIDENT_SERVER_OFFLINE;
			reference = ServerIncidentRuleFactory.getInstance().getServerOfflineRule();
		}
		
		// Without a downtime message the base text is used as is; with one,
		// formatTextWithAdditionalInfo combines the two.
		if (downtime.getMessage() != null) {
			message = TextUtils.formatTextWithAdditionalInfo(message, downtime.getMessage());
		}
		
		setRuleConfigReference(reference);
		setMessage(message);
		
	}
	
	
	
}
