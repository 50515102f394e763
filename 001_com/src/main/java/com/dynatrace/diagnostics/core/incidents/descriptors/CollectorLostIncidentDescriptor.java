/*
 * Describes the server incident for a collector whose connection was lost, using the shared
 * collector-lost rule and a message naming the collector instance.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

public class CollectorLostIncidentDescriptor extends ServerIncidentDescriptor {

	public CollectorLostIncidentDescriptor(CollectorInfoInterface collectorInfo) {
		setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getCollectorLostRule());
		setMessage(TextUtils.merge(Messages.ServerIncidentFactory_INCIDENT_COLLECTOR_CONNECTION_LOST, collectorInfo.getInstanceName()));
	}

}
