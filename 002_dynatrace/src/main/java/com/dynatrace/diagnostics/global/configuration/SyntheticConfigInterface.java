package com.dynatrace.diagnostics.global.configuration;

/**
 * The synthetic monitoring integration settings the server reads while it analyzes web requests.
 */
public interface SyntheticConfigInterface {

	boolean isIntegrationEnabled();
}
