/*
 * Server-side health provider that supplies the availability center and health status provider to
 * the shared lookup in BaseLocalAdmHealthDataProvider. Server and live sessions use the running
 * server's instances directly. Stored sessions load both from the session file through the
 * server's session manager, and a failed load yields null, which gives an empty or health-less
 * response.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.HealthStatusProviderInterface;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;

public class BackendLocalAdmHealthProvider extends BaseLocalAdmHealthDataProvider {

    private final ServerInterface serverInterface;
    
    public BackendLocalAdmHealthProvider(ServerInterface serverInterface) {
        // Checked only when assertions are enabled; otherwise a null surfaces on the first call
        // that uses it.
        assert serverInterface != null;
        this.serverInterface = serverInterface;
    }

    @Override
    protected AvailabilityCenterInterface getAvailabilityCenter(SessionReference sessionReference) {
        // Other session types throw IllegalArgumentException; getHealthData calls this before
        // anything else, so the exception reaches its caller.
        switch (sessionReference.getType()) {
            case stored:
                return getAvailabilityCenterForStoredSession((StoredSessionReference) sessionReference);
            case server:
            case live:
                return serverInterface.getAvailabilityCenter();
            default:
                throw new IllegalArgumentException("invalid session-type: " + sessionReference.getType());
        }
    }

    @Override
    protected HealthStatusProviderInterface getHealthStatusProvider(SessionReference sessionReference) {
        // Uses the same switch as the availability-center lookup, so both sources come from the
        // same kind of session.
        switch (sessionReference.getType()) {
            case stored:
                return getHealthStatusProviderForStoredSession((StoredSessionReference) sessionReference);
            case server:
            case live:
                return serverInterface.getHealthStatusProvider();
            default:
                throw new IllegalArgumentException("invalid session-type: " + sessionReference.getType());
        }
    }

    @Override
    protected StoredSessionAccessor getSessionManager() {
        return serverInterface.getSessionManager();
    }

}
