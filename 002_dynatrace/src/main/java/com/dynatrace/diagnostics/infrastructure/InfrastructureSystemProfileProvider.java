package com.dynatrace.diagnostics.infrastructure;

/**
 * Tells which parts of the infrastructure belong to a system profile.
 */
public interface InfrastructureSystemProfileProvider extends HostSystemProfileProvider {
}
