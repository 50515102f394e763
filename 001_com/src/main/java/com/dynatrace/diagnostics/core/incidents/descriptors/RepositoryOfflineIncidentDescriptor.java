/*
 * Creates a Server-type incident reporting that the performance warehouse is offline. It takes no
 * parameters, so every instance carries the same fixed message and the same repository offline
 * rule from the shared rule factory.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

/**
 * Descriptor of an incident informing about Performance Warehouse being offline
 */
public class RepositoryOfflineIncidentDescriptor extends ServerIncidentDescriptor {

	public RepositoryOfflineIncidentDescriptor() {
		setMessage(Messages.ServerIncidentFactory_INCIDENT_PERFROMANCE_WAREHOUSE_OFFLINE);
		RuleConfigReference reference = ServerIncidentRuleFactory.getInstance().getRepositoryOfflineRule();
		setRuleConfigReference(reference);
	}
	
}
