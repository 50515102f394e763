package com.dynatrace.diagnostics.infrastructure;

/**
 * A part of the monitored infrastructure (host, host group, label ...), known by its id.
 */
public interface InfrastructureComponent {

	String getId();

	String getName();

	InfrastructureType getType();
}
