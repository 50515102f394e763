package com.dynatrace.diagnostics.sdk.dashboard.copypaste;

/**
 * Marks a copy or paste source of a dashlet whose items are known by a unique identifier, so they
 * can be found again after the source is rebuilt.
 */
public interface IdentityResolver {

	/** Whether this is the item the unique identifier names. */
	boolean isIdenticalTarget(String identifier);
}
