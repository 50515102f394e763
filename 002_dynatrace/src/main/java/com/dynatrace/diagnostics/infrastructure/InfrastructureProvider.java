package com.dynatrace.diagnostics.infrastructure;

/**
 * Gives access to the infrastructure's component ids.
 */
public interface InfrastructureProvider {

	InfrastructureComponentIdProvider getInfrastructureComponentIdProvider();
}
