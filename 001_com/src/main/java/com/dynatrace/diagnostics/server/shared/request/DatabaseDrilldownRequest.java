/*
 * Carries the input for a database drill-down as a session-based interactive request. It holds one
 * connection pool record and one filter configuration, which a caller sets before sending.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.analytics.ConnectionPoolRecordInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;

import java.util.UUID;

public class DatabaseDrilldownRequest extends InteractiveSessionBasedRequest {

	private ConnectionPoolRecordInterface record;
	private GenericFilterConfig filterConfig;

	public DatabaseDrilldownRequest(UUID requestID) {
		// Only the request ID varies between instances, because the DatabaseDrillDown identifier
		// is fixed here for every one of them.
		super(requestID, InteractiveRequestResponseIdentifier.DatabaseDrillDown);
	}

	public void setRecord(ConnectionPoolRecordInterface record) {
		this.record = record;
	}

	public ConnectionPoolRecordInterface getRecord() {
		return record;
	}

	public void setFilterConfig(GenericFilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	public GenericFilterConfig getFilterConfig() {
		return filterConfig;
	}

}
