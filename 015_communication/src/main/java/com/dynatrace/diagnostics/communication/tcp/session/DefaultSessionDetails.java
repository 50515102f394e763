/*
 * Immutable holder of a session's id, type and remote endpoint id, set once in the constructor
 * without null checks.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import java.util.UUID;

public class DefaultSessionDetails implements SessionDetails {

    private final UUID sessionId;
    private final SessionType type;
    private final UUID remoteEndpointId;

    public DefaultSessionDetails(UUID sessionId, SessionType type, UUID remoteEndpointId) {
        this.sessionId = sessionId;
        this.type = type;
        this.remoteEndpointId = remoteEndpointId;
    }

    public UUID getSessionId() {
        return this.sessionId;
    }

    public SessionType getType() {
        return this.type;
    }

    public UUID getRemoteEndpointId() {
        return this.remoteEndpointId;
    }
}
