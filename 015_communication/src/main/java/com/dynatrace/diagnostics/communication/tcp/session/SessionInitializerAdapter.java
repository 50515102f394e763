/*
 * Abstract SessionInitializer whose doSessionInit and handleSessionInit both return false, so
 * unless overridden, session initialization fails. The four connection limits return -1, the same
 * as the interface defaults.
 */
package com.dynatrace.diagnostics.communication.tcp.session;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

public abstract class SessionInitializerAdapter implements SessionInitializer {

	/**
	 * In SessionHandshakeRequest this false makes the handshake end with a null session.
	 */
	@Override
	public boolean doSessionInit(Session session, Connection connection) throws IOException {
		return false;
	}

	@Override
	public boolean handleSessionInit(Session session, Connection connection) throws IOException {
		return false;
	}

	@Override
	public int getMinNrOfInboundConnections() {
		return -1;
	}

	@Override
    public int getMinNrOfOutboundConnections() {
        return -1;
    }

	@Override
	public int getMaxNrOfInboundConnections() { return -1; }

	@Override
	public int getMaxNrOfOutboundConnections() { return -1; }

}
