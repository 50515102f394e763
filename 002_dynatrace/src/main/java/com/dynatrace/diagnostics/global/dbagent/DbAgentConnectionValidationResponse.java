package com.dynatrace.diagnostics.global.dbagent;

import java.util.Collections;
import java.util.Set;

import com.dynatrace.diagnostics.global.dbagent.DbAgentConnectionValidationResponse65.DbAgentConnectionValidationSingleResult;

/**
 * Answer to a {@link DbAgentConnectionValidationRequest}. The older form (one result and its host names)
 * is held as a response with one discovered agent.
 */
public class DbAgentConnectionValidationResponse {

	private final DbAgentConnectionValidationResponse65 newResponse;

	public DbAgentConnectionValidationResponse(Set<DbAgentConnectionValidationSingleResult> discoveredAgents, String errorMessage) {
		this.newResponse = new DbAgentConnectionValidationResponse65(discoveredAgents, errorMessage);
	}

	public DbAgentConnectionValidationResponse(ConnectionValidationResult validationResult, Set<String> hostNames) {
		DbAgentConfig config = new DbAgentConfig();
		config.restoreDbHostNames(String.join(";", hostNames));
		this.newResponse = new DbAgentConnectionValidationResponse65(
				Collections.singleton(new DbAgentConnectionValidationSingleResult(config, validationResult, null)),
				validationResult.exceptionMessage);
	}

	public DbAgentConnectionValidationResponse65 getNewResponse() {
		return newResponse;
	}
}
