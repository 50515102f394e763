/*
 * Adapts a session reader into a SessionConfigProvider by forwarding each call to it. Only
 * getApplicationConfig adds logic: it turns a missing configuration into a
 * SystemProfileNotFoundException that carries the session alias.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.sdk.sessions.AbstractSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * Implementation of {@link SessionConfigProvider} that relies on
 * {@link PurePathSessionReaderInterface} to provide config objects.
 * 
 */
public class SessionReaderConfigProvider implements SessionConfigProvider {

	private final PurePathSessionReaderInterface sessionReader;

	public SessionReaderConfigProvider(PurePathSessionReaderInterface sessionReader) {
		// Every method delegates to the reader, so a null reader is rejected here with
		// IllegalArgumentException rather than failing later with a NullPointerException.
		Preconditions.checkArgument(sessionReader != null, "A session reader is required");
		this.sessionReader = sessionReader;
	}

	@Override
	public SessionReference getSessionReference() {
		return sessionReader.getSessionReference();
	}

	@Override
	public AbstractSessionMetaData getSessionMetadata() {
		return sessionReader.getSessionInfo();
	}

	@Override
	public ApplicationConfig getApplicationConfig() throws IOException {
		ApplicationConfig config = sessionReader.getApplicationConfig();
		// A null config is thrown as SystemProfileNotFoundException, an IOException, so callers
		// never receive null. The alias in it is null when the reader has no session reference.
		if (config == null) {
			SessionReference reference = getSessionReference();
			String alias = reference != null ? reference.getAlias() : null;
			throw new SystemProfileNotFoundException(alias);
		}
		return config;
	}

}
