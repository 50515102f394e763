package com.dynatrace.diagnostics.global;

/**
 * Vendor of the runtime an agent runs in, as far as capabilities depend on it.
 */
public enum RuntimeVendor {
	Unknown,
	Sun,
	Ibm,
	Microsoft
}
