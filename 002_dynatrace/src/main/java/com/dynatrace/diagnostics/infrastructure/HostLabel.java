package com.dynatrace.diagnostics.infrastructure;

/**
 * A label that hosts are grouped by; built-in labels are default ones.
 */
public interface HostLabel extends InfrastructureComponent {

	String getDescription();

	boolean isDefault();
}
