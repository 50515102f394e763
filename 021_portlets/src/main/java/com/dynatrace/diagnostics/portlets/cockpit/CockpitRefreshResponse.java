/*
 * Holds what the cockpit refresh sends back to the client: the session references and one incident
 * statistic, keyed by the request id passed to the base response.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.core.incidents.IncidentStatistic;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomPortletResponse;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.ArrayList;
import java.util.List;

/**
 * The CockpitPortlet's response object.
 * It stores a list of all session references and the current incident statistic.
 */
public class CockpitRefreshResponse extends CustomPortletResponse {

	/**
	 * Never null. It starts empty, and the setter copies entries into this same list instead of
	 * keeping the caller's list.
	 */
	private List<SessionReference> sessionReferences = new ArrayList<SessionReference>();
	/**
	 * Never null, because it starts as a fresh statistic and the setter ignores null.
	 */
	private IncidentStatistic incidentStatistic = new IncidentStatistic();
	
	public CockpitRefreshResponse(int requestId) {
		super(requestId);
	}
	
	public void addSessionReference(SessionReference sessionReference) {
		this.sessionReferences.add(sessionReference);
	}
	
	/**
	 * Replaces the contents rather than appending. A null argument just empties the list.
	 */
	public void setSessionReferences(List<SessionReference> sessionReferences) {
		this.sessionReferences.clear();
		if (sessionReferences != null) {
			this.sessionReferences.addAll(sessionReferences);
		}
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes to it change this response.
	 */
	public List<SessionReference> getSessionReferences(){
		return this.sessionReferences;
	}
	
	public IncidentStatistic getIncidentStatistic() {
		return incidentStatistic;
	}
	
	/**
	 * A null argument keeps the current statistic, which protects the serializer from writing a
	 * null.
	 */
	public void setIncidentStatistic(IncidentStatistic incidentStatistic) {
		if (incidentStatistic != null) {
			this.incidentStatistic = incidentStatistic;
		}
	}
	
	
}
