/*
 * Extends the managed connection manager with calls that set up connections to a remote endpoint
 * from a given connection config. There are three such calls: one connection in a chosen
 * direction, a batch with separate inbound and outbound counts, or a single outbound Connection.
 * The first two return creation information rather than connections, and all three may fail with
 * IOException.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;

import java.io.IOException;
import java.util.Collection;
import java.util.UUID;

public interface TestableConnectionManager extends ManagedConnectionManager {

    ConnectionCreationInformation establishConnection(ConnectionConfig connectionConfig,
                                                      UUID remoteEndpointId,
                                                      Direction direction) throws IOException;

    Collection<ConnectionCreationInformation> establishConnections(ConnectionConfig connectionConfig,
                                                                   UUID remoteEndpointId,
                                                                   int nrOfInboundConnections,
                                                                   int nrOfOutboundConnections) throws IOException;

    Connection createOutboundConnection(ConnectionConfig connectionConfig,
                                        UUID remoteEndpointId) throws IOException;

    int getNrOfConnections();
}
