package com.dynatrace.diagnostics.global.dbagent;

/**
 * Asks the server to check the connection settings of a database agent, or of a cluster.
 */
public class DbAgentConnectionValidationRequest {

	private final DbAgentConfig config;
	private final boolean cluster;

	public DbAgentConnectionValidationRequest(DbAgentConfig config, boolean cluster) {
		this.config = config;
		this.cluster = cluster;
	}

	public DbAgentConfig getConfig() {
		return config;
	}

	public boolean isCluster() {
		return cluster;
	}
}
