package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

/**
 * Session manager view with session registration, closing, and lookup by endpoint and type.
 */
public interface ManagedSessionManager extends SessionManager {

    Connection getOutboundConnection(Session session, Priority maxPrioAllowed, Cancelable fetchCancelable, long timeoutInMs);

    void addSession(Session session);

    void closeSession(Session session, boolean isRecreation) throws IOException;

    /**
     * The flags say whether the close is for a reconnect, whether the remote side is sent a
     * session close request, and whether inbound connections are closed.
     */
    void closeSession(ManagedSession session, Connection connection, boolean forReconnect, boolean sendSessionCloseRequest, boolean closeInboundConnections) throws IOException;

    Collection<Session> getSessions(UUID remoteEndpointId, SessionType sessionType);

    boolean notifySessionManagerListenersToInitializeSession(ManagedSession session);

    /**
     * Both sides of a session handshake call this last, in the same step of the handshake.
     */
    void exchangeBroadcastAcceptance(ManagedSession session, Connection connection, boolean activeSide) throws IOException;
}
