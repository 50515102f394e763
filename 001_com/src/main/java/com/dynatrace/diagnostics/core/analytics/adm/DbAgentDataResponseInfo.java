/*
 * Wraps the database agent configuration returned for a request.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.global.dbagent.DbAgentsConfig;

public class DbAgentDataResponseInfo {
	/**
	 * Starts with a new DbAgentsConfig rather than null, so a fresh instance, as returned on
	 * remote errors, still yields a non-null configuration.
	 */
	private DbAgentsConfig dbAgents = new DbAgentsConfig();

	public DbAgentsConfig getDbAgents() {
		return dbAgents;
	}

	public void setDbAgents(DbAgentsConfig dbAgents) {
		this.dbAgents = dbAgents;
	}
}
