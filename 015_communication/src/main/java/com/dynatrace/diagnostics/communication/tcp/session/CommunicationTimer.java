package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJobListener;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;

import java.net.Socket;
import java.util.UUID;

/**
 * Timer used for several purposes within Default Communication Layer.
 *
 * This class is supposed to execute timertasks for checkers and reconnects that are added to a timer when instantiated.
 */
public interface CommunicationTimer {
    /**
     * Schedules one reconnect attempt after delayInMillis; DefaultCommunicationTimer skips it if a
     * session to oldRemoteEndpointId exists by then.
     */
    void scheduleSessionReconnect(SessionManager sessionManager, UUID oldRemoteEndpointId, ConnectionConfig destinationConnectionConfig,
                                  ConnectionEstablisherJobListener connectionEstablisherJobListener, long delayInMillis);

    void scheduleConnectionChecker(ConnectionManager connectionManager);

    void scheduleSessionChecker(SessionManager sessionManager);

    /**
     * DefaultCommunicationTimer closes the socket at once on the calling thread rather than
     * scheduling it.
     */
    void scheduleSocketClose(Socket socket);

    void shutdown();

    /**
     * Cancels the tasks tied to this manager.
     */
    void shutdownTasksFor(SessionManager sessionManager);

    void shutdownTasksFor(ConnectionManager connectionManager);
}
