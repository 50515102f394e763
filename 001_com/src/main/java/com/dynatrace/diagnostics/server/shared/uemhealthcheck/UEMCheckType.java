package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

/**
 * Type of UEM healthcheck.
 *
 */
public enum UEMCheckType {
	/**
	 * Basic checks
	 */	
	BASIC,
	/**
	 * Checks covering all applications
	 */
	APPLICATION_OVERALL,	
	/**
	 * Application specific checks, e.g. {@link UEMEnabledCheck}.
	 */	
	APPLICATION_SPECIFIC

}
