/*
 * One unit of path session data that a PathSessionEventHandler processes; handling may fail with
 * PathSessionEventProviderException.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;

import javax.annotation.Nonnull;

public interface PathSessionEvent {

	void handle(@Nonnull PathSessionEventHandler psel) throws PathSessionEventProviderException;
	
}
