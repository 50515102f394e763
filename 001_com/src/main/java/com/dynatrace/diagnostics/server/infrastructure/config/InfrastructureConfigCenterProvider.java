/*
 * Supplies the infrastructure data center instance to callers.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

public interface InfrastructureConfigCenterProvider {

	public InfrastructureDataCenterInterface getInfrastructureConfigCenter();
}
