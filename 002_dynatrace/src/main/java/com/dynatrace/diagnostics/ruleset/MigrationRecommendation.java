package com.dynatrace.diagnostics.ruleset;

/**
 * What a system profile migration recommends for a rule it generated or found.
 */
public enum MigrationRecommendation {
	enable, disable, enableDelegationSuppression
}
