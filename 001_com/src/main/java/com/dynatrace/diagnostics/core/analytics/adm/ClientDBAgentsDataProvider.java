/*
 * Supplies database agent configuration for client-side sessions. The base provider gets the
 * stored-session manager passed in at construction, and a session reference is resolved to its
 * agent configuration only for stored sessions.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;

public class ClientDBAgentsDataProvider extends BaseLocalDBAgentsDataProvider {
	
	private final StoredSessionManagerInterface storedSessionManager;

	public ClientDBAgentsDataProvider(StoredSessionManagerInterface storedSessionManager) {
		this.storedSessionManager = storedSessionManager;
	}
	
	@Override
	protected StoredSessionAccessor getSessionManager() {
		return storedSessionManager;
	}

	@Override
	protected DbAgentsConfig getDbAgentsConfig(SessionReference reference) {
		// Only stored sessions are served, through the inherited stored-session helper; server,
		// live or any other type fails with an IllegalArgumentException naming the type.
		switch (reference.getType()) {
		case stored:
			return getDbAgentsForStoredSession((StoredSessionReference)reference);
		default:
			throw new IllegalArgumentException("invalid session-type: " + reference.getType());
		}
	}
}
