package com.dynatrace.diagnostics.sdk.dashboard.requests;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

/**
 * Asks the client to delete business transactions, by the session (system profile) they belong to.
 */
public class DeleteTransactionsRequest extends InteractivePortletRequest {

	private Map<SessionReference, List<String>> transactionIds;

	public DeleteTransactionsRequest(UUID portletId, InteractiveRequestResponseIdentifier identifier) {
		super(portletId, identifier);
	}

	public Map<SessionReference, List<String>> getTransactionIds() {
		return transactionIds;
	}

	public void setTransactionIds(Map<SessionReference, List<String>> transactionIds) {
		this.transactionIds = transactionIds;
	}
}
