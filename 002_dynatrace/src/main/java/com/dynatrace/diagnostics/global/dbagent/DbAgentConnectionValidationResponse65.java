package com.dynatrace.diagnostics.global.dbagent;

import java.util.Objects;
import java.util.Set;

/**
 * Result of a connection check: one result per database agent found, and an error message for the whole check.
 */
public class DbAgentConnectionValidationResponse65 {

	private final Set<DbAgentConnectionValidationSingleResult> discoveredAgents;
	private final String errorMessage;

	public DbAgentConnectionValidationResponse65(Set<DbAgentConnectionValidationSingleResult> discoveredAgents, String errorMessage) {
		this.discoveredAgents = discoveredAgents;
		this.errorMessage = errorMessage;
	}

	public Set<DbAgentConnectionValidationSingleResult> getDiscoveredAgents() {
		return discoveredAgents;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/** One database agent found by a connection check, with its result and its instance id (may be null). */
	public static class DbAgentConnectionValidationSingleResult {

		private final DbAgentConfig dbAgent;
		private final ConnectionValidationResult validationResult;
		private final Integer instanceId;

		public DbAgentConnectionValidationSingleResult(DbAgentConfig dbAgent, ConnectionValidationResult validationResult, Integer instanceId) {
			this.dbAgent = dbAgent;
			this.validationResult = validationResult;
			this.instanceId = instanceId;
		}

		public DbAgentConfig getDbAgent() {
			return dbAgent;
		}

		public ConnectionValidationResult getValidationResult() {
			return validationResult;
		}

		public Integer getInstanceId() {
			return instanceId;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof DbAgentConnectionValidationSingleResult)) {
				return false;
			}
			DbAgentConnectionValidationSingleResult other = (DbAgentConnectionValidationSingleResult) obj;
			return Objects.equals(dbAgent.getAgentName(), other.dbAgent.getAgentName()) && Objects.equals(instanceId, other.instanceId);
		}

		@Override
		public int hashCode() {
			return Objects.hash(dbAgent.getAgentName(), instanceId);
		}
	}
}
