/*
 * Builds a Connection from its creation information, the connector that produced it and its data
 * socket.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.sdk.io.DataSocket;

/**
 * Factory for creating {@link Connection} objects
 */
public interface ConnectionFactory {

	Connection createConnection(ConnectionCreationInformation connectionCreationInfo, Connector connector, DataSocket dataSocket);
}
