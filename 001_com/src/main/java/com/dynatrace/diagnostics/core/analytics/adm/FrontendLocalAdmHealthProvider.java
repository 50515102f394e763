/*
 * Resolves health data sources for stored sessions on the frontend server. It gives the base
 * health provider an availability center, a health status provider and the frontend's session
 * manager. Both per-session lookups accept stored sessions only and pass them to inherited
 * helpers, so server and live references are rejected here.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.FrontendServerInterface;
import com.dynatrace.diagnostics.server.shared.HealthStatusProviderInterface;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;

public class FrontendLocalAdmHealthProvider extends BaseLocalAdmHealthDataProvider {
	
	private final FrontendServerInterface frontendServer;

	public FrontendLocalAdmHealthProvider(FrontendServerInterface frontendServer) {
		// Checked only when the JVM runs with assertions enabled; otherwise a null server surfaces
		// as a NullPointerException on the first getSessionManager call.
		assert frontendServer != null;
		this.frontendServer = frontendServer;
	}

	@Override
	protected AvailabilityCenterInterface getAvailabilityCenter(SessionReference sessionReference) {
		switch (sessionReference.getType()) {
		case stored:
			return getAvailabilityCenterForStoredSession((StoredSessionReference)sessionReference);
		default:
			throw new IllegalArgumentException("unsupported session-type: " + sessionReference.getType() + " of session " + sessionReference.toString());
		}
	}
	
	@Override
	protected HealthStatusProviderInterface getHealthStatusProvider(SessionReference sessionReference) {
		switch (sessionReference.getType()) {
		case stored:
			return getHealthStatusProviderForStoredSession((StoredSessionReference)sessionReference);
		default:
			throw new IllegalArgumentException("unsupported session-type: " + sessionReference.getType() + " of session " + sessionReference.toString());
		}
	}

	@Override
	protected StoredSessionAccessor getSessionManager() {
		// Asks the frontend on each call rather than caching, so the current session manager is
		// always used.
		return frontendServer.getSessionManager();
	}
}
