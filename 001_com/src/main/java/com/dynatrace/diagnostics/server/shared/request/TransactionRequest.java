package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Subscribes a measure or a set of measures
 * 
 */
public class TransactionRequest extends SubscribeMeasureRequest {

	/**
	 * Subscription mode on transactional splitters
	 */
	public static final byte EDIT = 3;
	
	/**
	 * Subscription mode on transactional splitters
	 */
	public static final byte ADD = 4;
	
	/**
	 * When this subscription is closed, the snapshot of the splitter should be reset
	 * 
	 */
	public static final byte RESET_SPLITTER_SNAPSHOT = 5;
	
	/**
	 * When the subscription is closed, the snapshot should be removed.
	 */
	public static final byte REMOVE_MEASURES = 6;
	
	/**
	 * Null until set. getTransactions returns null in that case, whereas getApplications returns
	 * an empty list.
	 */
	private List<String> transactions = null;
	private List<String> applications = null;	
	private TransactionConfigReference transactionToRemoveMeasures = null;
	private boolean clear = false;
	
	/**
	 * Class constructor
	 * 
	 * @param sessionId user's session ID
	 */
	public TransactionRequest(UUID sessionId) {
		// Fixes the request type to Transaction. The mode stays RECORD from the parent until
		// setMode is called.
		super(sessionId, InteractiveRequestResponseIdentifier.Transaction);
	}
	
	public List<String> getTransactions() {
		return transactions;
	}
	
	public void setTransactions(List<String> transactions) {
		this.transactions = transactions;
	}
	
	public void setSingleTransaction(String transaction) {
		// singletonList is immutable, so adding to the list returned by getTransactions throws
		// UnsupportedOperationException. A null argument yields a one-element list holding null.
		this.transactions = Collections.singletonList(transaction);
	}

	public List<String> getApplications() {
		if (this.applications == null) {
			// An unset list comes back as an immutable empty list, so callers never see null here.
			return Collections.emptyList();
		} else {
			return applications;
		}
	}

	public void setApplications(List<String> applications) {
		this.applications = applications;
	}

	public boolean isClear() {
		return clear;
	}
	
	/**
	 * A transaction is remotely edited and will be reset
	 * 
	 * @param clear
	 */
	public void setClear(boolean clear) {
		this.clear = clear;
	}

	public TransactionConfigReference getTransactionToRemoveMeasures() {
		return transactionToRemoveMeasures;
	}

	public void setTransactionToRemoveMeasures(TransactionConfigReference transactionToRemoveMeasures) {
		this.transactionToRemoveMeasures = transactionToRemoveMeasures;
	}
}
