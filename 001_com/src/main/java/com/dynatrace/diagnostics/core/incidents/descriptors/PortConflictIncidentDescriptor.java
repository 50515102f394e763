/*
 * Creates a Server-type incident for a port conflict, bound to the port conflict rule from the
 * shared rule factory.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * Incident descriptor for port conflict
 *
 */
public class PortConflictIncidentDescriptor extends ServerIncidentDescriptor {

	public PortConflictIncidentDescriptor(int port) {
		// Integer.toString gives the plain decimal form, so port 8080 is merged into the message
		// template as "8080", with no locale grouping.
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_PORT_CONFLICT, Integer.toString(port)));
		setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getPortConflictRule());
	}

}
