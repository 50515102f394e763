package com.dynatrace.diagnostics.sdk.resources;

/**
 * The documentation pages that a message can point the user to.
 */
public enum DocumentationLink {
	LICENSING, LICENSING_UEM, LICENSING_CONSUMPTION
}
