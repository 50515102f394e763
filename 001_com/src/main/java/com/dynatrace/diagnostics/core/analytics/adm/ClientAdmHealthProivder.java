/*
 * Client-side health provider that serves only stored sessions. Both the availability center and
 * the health status provider are loaded from the session file through the injected stored-session
 * manager, then handed to the base class's getHealthData lookup.
 */
package com.dynatrace.diagnostics.core.analytics.adm;

import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionAccessor;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.HealthStatusProviderInterface;
import com.dynatrace.diagnostics.server.shared.availability.AvailabilityCenterInterface;

public class ClientAdmHealthProivder extends BaseLocalAdmHealthDataProvider {

    private final StoredSessionManagerInterface sessionManager;
    
    /**
     * With a null manager every stored-session load returns null, so getHealthData yields an empty
     * response.
     */
    public ClientAdmHealthProivder(StoredSessionManagerInterface sessionManager) {
        this.sessionManager = sessionManager;
    }

    @Override
    protected StoredSessionAccessor getSessionManager() {
        return sessionManager;
    }
    
    @Override
    protected AvailabilityCenterInterface getAvailabilityCenter(SessionReference sessionReference) {
        // Any non-stored session, including server and live, throws IllegalArgumentException
        // before any lookup.
        switch (sessionReference.getType()) {
            case stored:
                return getAvailabilityCenterForStoredSession((StoredSessionReference) sessionReference);
            default:
                throw new IllegalArgumentException("invalid session-type: " + sessionReference.getType());
        }
    }
    
    @Override
    protected HealthStatusProviderInterface getHealthStatusProvider(SessionReference sessionReference) {
        switch (sessionReference.getType()) {
            case stored:
                return getHealthStatusProviderForStoredSession((StoredSessionReference) sessionReference);
            default:
                throw new IllegalArgumentException("invalid session-type: " + sessionReference.getType());
        }
    }

}
