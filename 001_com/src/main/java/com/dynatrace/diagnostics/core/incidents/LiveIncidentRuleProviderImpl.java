/*
 * Supplies the ApplicationConfig that the abstract incident rule provider asks for. It looks up
 * the session's system profile through the provider given at construction.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.global.SystemProfileProvider;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

public class LiveIncidentRuleProviderImpl extends AbstractIncidentRuleProvider {

	private SystemProfileProvider systemProfileProvider;

	
	public LiveIncidentRuleProviderImpl(
			final SystemProfileProvider systemProfileProvider) {
		super();
		if (systemProfileProvider == null) {
			// Failing here keeps getApplicationConfig from hitting a null provider later.
			throw new IllegalArgumentException("'systemProfileProvider' is null.");
		}
		this.systemProfileProvider = systemProfileProvider;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.incidents.AbstractIncidentRuleProvider#getApplicationConfig(com.dynatrace.diagnostics.sdk.sessions.SessionReference)
	 */
	@Override
	protected ApplicationConfig getApplicationConfig(
			final SessionReference sr) {
		// A null profile comes back as null. A profile that is not an ApplicationConfig throws
		// ClassCastException here.
		return (ApplicationConfig) systemProfileProvider.getSystemProfile(sr.getUniqueSessionId());
	}

}
