/*
 * Immutable record of the session and service a request belongs to and its request type, with no
 * null checks on any of the three.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.progress.SessionRequestType;

import java.util.UUID;

public class DefaultSessionRequestDetails implements SessionRequestDetails {

    private final UUID sessionId;
    private final ServiceId serviceId;
    private final SessionRequestType sessionRequestType;

    public DefaultSessionRequestDetails(UUID sessionId, ServiceId serviceId, SessionRequestType sessionRequestType) {
        this.sessionId = sessionId;
        this.serviceId = serviceId;
        this.sessionRequestType = sessionRequestType;
    }

    public ServiceId getServiceId() {
        return this.serviceId;
    }

    public UUID getSessionId() {
        return this.sessionId;
    }

    public SessionRequestType getSessionRequestType() {
        return this.sessionRequestType;
    }

    /**
     * Joins the three parts with hyphens, for example sessionId-serviceId-type; a null part prints
     * as "null" instead of throwing.
     */
    public String toString() {
        return sessionId + "-" + serviceId + "-" + sessionRequestType;
    }
}
