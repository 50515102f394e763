/*
 * Hands out one DefaultConnectionEstablisher per ActiveConnector. It creates the establisher on
 * the first request and caches it in a static map, so later calls with an equal connector get the
 * same instance.
 */
package com.dynatrace.diagnostics.communication.tcp.connection.establisher;

import com.dynatrace.diagnostics.communication.tcp.connection.ActiveConnector;

import java.util.HashMap;
import java.util.Map;

public class ConnectionEstablisherFactory {

    private ConnectionEstablisherFactory() {
    }

    /**
     * Entries are never removed here, and keys are matched through the connector's equals and
     * hashCode.
     */
    private static final Map<ActiveConnector, ConnectionEstablisher> ESTABLISHERS = new HashMap<>(0);

    /**
     * Synchronized on the class, so two first calls for one connector cannot both create an
     * establisher.
     */
    public static synchronized ConnectionEstablisher createConnectionEstablisher(final ActiveConnector activeConnector) {
        if (activeConnector == null) throw new IllegalArgumentException("activeConnector must not be null");
        ConnectionEstablisher connectionEstablisher = ESTABLISHERS.get(activeConnector);
        if (connectionEstablisher == null) {
            connectionEstablisher = new DefaultConnectionEstablisher(activeConnector);
            ESTABLISHERS.put(activeConnector, connectionEstablisher);
        }
        return connectionEstablisher;
    }
}
