/*
 * Carries the incident records that answer a timeframe query, together with the model's
 * last-update time kept by the base class.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.core.common.AbstractQueryResult;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframe;

import java.util.ArrayList;
import java.util.Collection;

public class IncidentRecordProviderQueryResult extends AbstractQueryResult {
	private static final long serialVersionUID = 0l;

	/**
	 * Starts as an empty list, but the constructor replaces it with the caller's collection,
	 * stored without copying, so it can also end up null.
	 */
	private Collection<IncidentRecord> incidentRecords = new ArrayList<>();

	public IncidentRecordProviderQueryResult(final Timeframe query, final long modelLastUpdated, final Collection<IncidentRecord> incidentRecords) {
		super(query, modelLastUpdated);
		this.incidentRecords = incidentRecords;
	}

	/**
	 * @return the incidentRecords
	 */
	public Collection<IncidentRecord> getIncidentRecords() {
		return incidentRecords;
	}

	/**
	 * @param incidentRecords the incidentRecords to set
	 */
	public void setIncidentRecords(Collection<IncidentRecord> incidentRecords) {
		this.incidentRecords = incidentRecords;
	}
}
