/*
 * Declares a logical session to one remote endpoint that groups connections and services. Callers
 * add or remove connections by Direction, fetch an outbound connection with a cancel check, look
 * up services by ServiceId and register session listeners. Status and shutdown queries let
 * periodic checks such as SessionChecker decide when to close the session.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation;
import com.dynatrace.diagnostics.communication.tcp.connection.Priority;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.io.IoStatsAware;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * Extending IoStatsAware means every Session also has to expose that interface's I/O statistics.
 */
public interface Session extends IoStatsAware {

    public UUID getSessionId();

    public SessionType getType();

    public UUID getRemoteEndpointId();

    public ConnectionConfig getConnectionConfig();

    public UUID getConnectionKey();

    public SessionCreationInformation getSessionCreationInformation();

    public SessionConnectionStatus getSessionConnectionStatus();

    public long getConnectionMaxIdleTime();

    public Map<Object, Object> getAttributes();

    public void putAttribute(Object key, Object value);

    public boolean hasService(ServiceId serviceId);

    /**
     * Service lookup is keyed by ServiceId, and hasService lets callers test for a service before
     * fetching it.
     */
    public Service getService(ServiceId serviceId);

    public void removeService(ServiceId serviceId);

    public void addSessionListener(SessionListener sessionListener);

    public ConnectionCreationInformation addConnection(Direction mandatoryDirection, Priority preferredPriority) throws IOException;

    public Connection getOutboundConnection(Cancelable cancelable, long cancelCheckPeriod) throws IOException;

    /**
     * Differs from getOutboundConnection only as its name states; both poll the Cancelable once
     * per cancelCheckPeriod.
     */
    public Connection getOutboundConnectionWithoutDynamicAdd(Cancelable cancelable, long cancelCheckPeriod) throws IOException;

    public void removeConnection(Direction direction) throws IOException;

    /**
     * SessionChecker treats only SessionStatus.Connected as available, and any other value starts
     * its timeout clock.
     */
    public SessionStatus getSessionStatus();

    /**
     * SessionChecker calls this once a session has stayed unavailable past its timeout, and it
     * only logs an IOException thrown here.
     */
    public void close() throws IOException;

    public String toHumanReadableString();

    public boolean isInShutdownOrForsaken();

    /**
     * @return true once both sides have been notified that the session was created
     */
    public boolean isSessionHandshakeComplete();


}
