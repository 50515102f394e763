/*
 * Status node in the Incidents category whose alert count is the number of created incidents when
 * a statistic is given.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;

/**
 * Shows the number of created Incidents, if such statistic data is provided.
 */
public class IncidentStatusTreeNode extends StatusTreeNode {

	private IncidentStatistic incidentStatistic;

	IncidentStatusTreeNode(ImageReference imageReference, IncidentStatistic incidentStatistic) {
		super("Incidents", StatusTreeNode.StatusCategory.Incidents, imageReference);
		this.incidentStatistic = incidentStatistic;
	}

	@Override
	protected int getAlertCount() {
		// Without a statistic the count falls back to the inherited status node count.
		if (incidentStatistic != null) return incidentStatistic.getCreated();
		return super.getAlertCount();
	}

}
