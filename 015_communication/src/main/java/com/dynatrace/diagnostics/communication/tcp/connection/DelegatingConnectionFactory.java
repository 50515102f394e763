/*
 * Routes each connection creation to one of two wrapped ConnectionFactory instances, chosen by the
 * direction in the creation information, and returns that factory's result unchanged.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.sdk.io.DataSocket;

public class DelegatingConnectionFactory implements ConnectionFactory {

    private final ConnectionFactory inboundConnectionFactory;

    private final ConnectionFactory outboundConnectionFactory;

    /**
     * Argument order is outbound factory first, inbound second; neither is checked for null.
     */
    public DelegatingConnectionFactory(final ConnectionFactory outboundConnectionFactory,
            final ConnectionFactory inboundConnectionFactory) {
        super();

        this.outboundConnectionFactory = outboundConnectionFactory;
        this.inboundConnectionFactory = inboundConnectionFactory;
    }

    @Override
    public Connection createConnection(ConnectionCreationInformation connectionCreationInformation, Connector connector,
            DataSocket dataSocket) {
        Connection connection;
        // Only Inbound selects the inbound factory; every other direction, including a null one,
        // goes to the outbound factory.
        if (connectionCreationInformation.getDirection() == Direction.Inbound) {
            connection = this.inboundConnectionFactory.createConnection(connectionCreationInformation, connector, dataSocket);
        } else {
            connection = this.outboundConnectionFactory.createConnection(connectionCreationInformation, connector, dataSocket);
        }
        return connection;
    }
}
