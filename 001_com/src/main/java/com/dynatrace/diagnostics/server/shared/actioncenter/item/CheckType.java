/*
 * Enumerates the kinds of checks, each carrying a flag for whether the check still applies under
 * an evaluation license; CheckAdminItemsFactory uses this flag to filter the items it builds.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter.item;

public enum CheckType {
	ADMINISTRATIVE_EMAIL(false), ANALYSIS_SERVER(false), COLLECTOR_STATUS(true), LICENSE(true), MIGRATION(true), PLUGIN_INSTALLATION_STATUS(true),
	REPOSITORY(false), SMTP_SERVER(false), SURFACE(true), SURFACE_MANAGEMENT(true), VERSION_STATUS(true), USER(true), EUEDB(false),
	CONTINUOUS_TRANSACTION_STORE(false), AGENT_CONFIG(false), MEASURE_EXPLOSION_STATUS(true), UNINSTRUMENTED_AGENTS(true), PASSWORD(false),
	COMMUNITY_CREDENTIALS(true), OVERBOOKING(true), FIXPACK_STATUS(false), UEM_RESERVATION(true), BOOTSTRAP_VERSION(false), CERTIFICATE(true),
	DESUPPORTED_TECH_VERSION(true), ENVIRONMENT_INCIDENT(true), SMTP_PASSWORD(false), CONTINUOUS_SESSION_RECORDING_ABORTED(true), TESTONLY(true),
	DUMMY(true);

	/**
	 * Fixed per constant at declaration; false means the check is skipped on evaluation servers.
	 */
	final private boolean evaluationRelevant;

	CheckType(boolean evaluationRelevant) {
		this.evaluationRelevant = evaluationRelevant;
	}

	public boolean isEvaluationRelevant() {
		return this.evaluationRelevant;
	}
}
