package com.dynatrace.diagnostics.client.domain.configuration.action;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Opens a dialog to create a business transaction.
 * This action creates the business transaction from a selected record.
 */
public class CreateBusinessTransactionRecordAction extends CreateBusinessTransactionAction {

	/**
	 * the communication manager
     */
	private CommunicationManagerInterface communicationManager;

	/**
	 * The session reference
     */
	private SessionReference sessionReference;

	/**
	 * The record the business transaction is created from.
     */
	private Record record;

	/**
	 * The alternatively selected record
     */
	private Record alternativlySelectedRecord = null;

	/**
	 * Public constructor.
	 *
	 * @param communicationManager
	 *            the communication manager.
	 * @param sessionReference
	 *            the session reference.
	 * @param record
	 *            the record.
	 */
	public CreateBusinessTransactionRecordAction(CommunicationManagerInterface communicationManager, SessionReference sessionReference, Record record) {
		// No explicit super call, so the label comes from the parent's default constructor.
		this.setId(this.getClass().getName());
		this.setToolTipText("Create Business Transaction from this table entry");

		this.communicationManager = communicationManager;
		this.sessionReference = sessionReference;
		this.record = record;

		// Enabled only when both application-config and transaction-config write permissions are
		// held.
		this.setEnabled(communicationManager.hasPermission(Permission.WriteApplicationConfig) && communicationManager.hasPermission(Permission.WriteTransactionConfig));
	}

	@Override
	public void run() {
		// The license check comes first and shows its own dialog when BTM is not supported.
		if (!checkLicenseSupport(communicationManager)) {
			return;
		}
		// An alternatively selected record takes precedence over the record given to the
		// constructor.
		Record selectedRecord = null;
		if (this.alternativlySelectedRecord == null) {
			selectedRecord = this.record;
		} else {
			selectedRecord = this.alternativlySelectedRecord;
		}

		if (selectedRecord == null) {
			Client.logSevere("Retrieving data collection failed (Record) " + this.getClass().getName());
			return;
		}

		createTransaction(communicationManager, sessionReference, selectedRecord);
		// Cleared after use, so the override applies to one run only. A failed license check
		// returns earlier and leaves it set.
		this.alternativlySelectedRecord = null;
	}

	public void setAlternativlySelectedRecord(Record alternativlySelectedRecord) {
		this.alternativlySelectedRecord = alternativlySelectedRecord;
	}

}
