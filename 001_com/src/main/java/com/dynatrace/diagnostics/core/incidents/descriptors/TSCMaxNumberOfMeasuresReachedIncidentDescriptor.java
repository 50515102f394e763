/*
 * Creates a Server-type incident reporting that the time series capacity limit for measures was
 * reached. It has a fixed message and the matching rule from the shared rule factory, and none of
 * its inputs vary.
 */
package com.dynatrace.diagnostics.core.incidents.descriptors;

import com.dynatrace.diagnostics.core.incidents.Messages;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentRuleFactory;

/**
 * Descriptor of a timeseries capacity overflow incident
 *
 */
public class TSCMaxNumberOfMeasuresReachedIncidentDescriptor extends ServerIncidentDescriptor {

	public TSCMaxNumberOfMeasuresReachedIncidentDescriptor() {
		setMessage(Messages.ServerIncidentFactory_INCIDENT_TSC_MAX_NUMBER_OF_MESAURE);
		setRuleConfigReference(ServerIncidentRuleFactory.getInstance().getTimeSeriesCenterMaxMeasuresRule());
	}
}
