/*
 * Subscribes measures for a record through the inherited subscribeMeasures. It uses the record
 * given at construction unless setAlternativlySelectedRecord has supplied another one. That
 * alternative is a one-shot override: run clears it after a subscription, so later runs fall back
 * to the constructor record.
 */
package com.dynatrace.diagnostics.client.domain.configuration.action;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * SubscribeMeasuresAction implementation which retrieves the measures from the selected records
 */
public class SubscribeMeasuresRecordAction extends SubscribeMeasuresAction {
	
	private Record alternativlySelectedRecord = null;
	private CommunicationManagerInterface communicationManager = null;
	private SessionReference sessionReference = null;
	private Record record = null;
		
	public SubscribeMeasuresRecordAction(CommunicationManagerInterface communicationManager, SessionReference sessionReference, Record record) {		
		setId(getClass().getName());
		setToolTipText("Subscribe Measures from this table entry");
		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.record = record;		
		// The enabled state is fixed once, from the WriteApplicationConfig permission at
		// construction; run does not check the permission again.
		setEnabled(communicationManager.hasPermission(Permission.WriteApplicationConfig));
	}

	@Override
	public void run() {
		Record selectedRecord = null;
		if (alternativlySelectedRecord == null) {
			selectedRecord = record;
		} else {
			selectedRecord = alternativlySelectedRecord;
		}		
		// Reached only when both the alternative and the constructor record are null; nothing is
		// subscribed and nothing is reset.
		if (selectedRecord == null) {
			Client.logSevere("Retrieving data collection failed (Record) " + getClass().getName());
			return;
		}		
		super.subscribeMeasures(communicationManager, sessionReference, selectedRecord);		
		// Cleared only after subscribing, so an override applies to exactly one successful run.
		alternativlySelectedRecord = null;
	}
	
	public void setAlternativlySelectedRecord(Record alternativlySelectedRecord) {
		this.alternativlySelectedRecord = alternativlySelectedRecord;
	}
}
