/*
 * Source from which callers fetch current InfrastructureData through one method.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

public interface InfrastructureDataProvider {
    InfrastructureData getInfrastructureData();

}
