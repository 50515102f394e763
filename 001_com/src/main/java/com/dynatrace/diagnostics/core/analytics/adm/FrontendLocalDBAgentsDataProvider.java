/*
 * Supplies database agent configuration on the frontend server. Stored sessions are read through
 * the inherited helper, and live or server sessions come from the server's own current
 * configuration.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.FrontendServerInterface;

public class FrontendLocalDBAgentsDataProvider extends BaseLocalDBAgentsDataProvider {
	
	private FrontendServerInterface frontendServer;
	
	public FrontendLocalDBAgentsDataProvider(FrontendServerInterface frontendServer) {
		this.frontendServer = frontendServer;
	}
	
	@Override
	protected DbAgentsConfig getDbAgentsConfig(SessionReference reference) {
		switch (reference.getType()) {
		case stored:
			return getDbAgentsForStoredSession((StoredSessionReference)reference);
		case server:
		// Server and live references share one answer: the running server's database agent
		// configuration, whatever the session.
		case live:
			return frontendServer.getServerConfiguration().getDbAgentsConfig();
		default:
			throw new IllegalArgumentException("invalid session-type: " + reference.getType());
		}
	}

	@Override
	protected StoredSessionAccessor getSessionManager() {
		// Looked up from the frontend on each call, not cached.
		return frontendServer.getSessionManager();
	}
}
