/*
 * Gives an analyzer its session reference, session metadata and application configuration; only
 * the configuration is declared non-null and may fail with IOException.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.sdk.sessions.AbstractSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.io.IOException;

import javax.annotation.Nonnull;

public interface SessionConfigProvider {
	SessionReference getSessionReference();

	@Nonnull
	ApplicationConfig getApplicationConfig() throws IOException;

	AbstractSessionMetaData getSessionMetadata();
}
