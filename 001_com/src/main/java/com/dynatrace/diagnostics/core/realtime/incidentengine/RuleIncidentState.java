package com.dynatrace.diagnostics.core.realtime.incidentengine;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;

/**
 * Per-rule state kept between measurements. Fields are package-private, so code in this package
 * may set them without the setters.
 */
public class RuleIncidentState {
	/**
	 * 1 equals FlappingDetection.STATE_OK.
	 */
	int lastNotifiedState = 1;
	IncidentRecord currentIncident = null;
	/**
	 * Starts as informational until setLastSeverity is called.
	 */
	ClientServerConstants.Severity lastSeverity = ClientServerConstants.Severity.informational;

	// Action to be done for the rules
	ActionType action = ActionType.none;

	// timestamp of the last measurement processed
	long lastMeasurementTimeStamp = 0L;

	public RuleIncidentState(final long processingTimeStamp) {
		// Set last processing timestamp
		lastMeasurementTimeStamp = processingTimeStamp;
	}

	public IncidentRecord getCurrentIncident() {
		return currentIncident;
	}

	public int getLastNotifiedState() {
		return lastNotifiedState;
	}

	public void setCurrentIncident(final IncidentRecord incidentRecord) {
		currentIncident = incidentRecord;
	}

	public void setLastNotifiedState(final int lastNotifiedState) {
		this.lastNotifiedState = lastNotifiedState;
	}

	/**
	 * Leaves lastMeasurementTimeStamp at 0, unlike the constructor taking a timestamp.
	 */
	public RuleIncidentState() {
		super();
	}

	/**
	 * @return the lastSeverity
	 */
	public ClientServerConstants.Severity getLastSeverity() {
		return lastSeverity;
	}

	/**
	 * @param lastSeverity
	 *            the lastSeverity to set
	 */
	public void setLastSeverity(ClientServerConstants.Severity lastSeverity) {
		this.lastSeverity = lastSeverity;
	}

	/**
	 * @return the action
	 */
	public ActionType getAction() {
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(final ActionType action) {
		this.action = action;
	}

	/**
	 * @return the lastMeasurementTimeStamp
	 */
	public long getLastMeasurementTimeStamp() {
		return lastMeasurementTimeStamp;
	}

	/**
	 * @param lastMeasurementTimeStamp
	 *            the lastMeasurementTimeStamp to set
	 */
	public void setLastMeasurementTimeStamp(final long lastMeasurementTimeStamp) {
		this.lastMeasurementTimeStamp = lastMeasurementTimeStamp;
	}

}
