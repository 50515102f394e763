package com.dynatrace.diagnostics.infrastructure;

/**
 * The operating system of a host: its name and version as the host reports them.
 */
public interface OperatingSystem {

	/** the operating system of a host that reports none */
	OperatingSystem UNKNOWN_OS = OperatingSystems.create("<unknown>", "<unknown>");

	String getName();

	String getVersion();
}
