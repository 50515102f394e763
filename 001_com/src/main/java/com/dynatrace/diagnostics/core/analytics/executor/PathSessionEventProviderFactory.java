/*
 * Creates path session event providers; the result is declared non-null, and creation may fail
 * with PathSessionEventProviderException.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import javax.annotation.Nonnull;

public interface PathSessionEventProviderFactory {
	
	@Nonnull
	PathSessionEventProvider createPathSessionEventProvider() throws PathSessionEventProviderException;
	
}
