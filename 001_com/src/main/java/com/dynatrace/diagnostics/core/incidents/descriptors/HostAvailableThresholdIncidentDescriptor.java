/*
 * Incident for a host availability threshold. The caller's text becomes the message, and the
 * description is built from the threshold info.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.IncidentFactoryHelper;
import com.dynatrace.diagnostics.core.incidents.IncidentPropertyKey;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.core.status.HostAvailibilityThresholdInfo;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;

public class HostAvailableThresholdIncidentDescriptor extends ServerIncidentDescriptor {

	public HostAvailableThresholdIncidentDescriptor(String description, HostAvailibilityThresholdInfo hostAvailabilityInfo) {
		RuleConfigReference rule = ServerIncidentRuleFactory.createHostAvailabilityThresholdRule();

		setMessage(description);
		setDescription(IncidentFactoryHelper.buildHostAvailableThresholdDescription(hostAvailabilityInfo));
		setRuleConfigReference(rule);
		// Records the host group id as an incident property; the threshold info must carry a
		// non-null host group or this throws.
		putIncidentProperty(IncidentPropertyKey.InfrastructureHostgroup, hostAvailabilityInfo.getHostgroup().getId());
	}

}
