package com.dynatrace.diagnostics.infrastructure;

/**
 * A site (location) of the monitored infrastructure.
 */
public interface Site extends InfrastructureComponent {
}
