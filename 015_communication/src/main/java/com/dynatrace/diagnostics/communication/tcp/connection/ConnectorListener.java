package com.dynatrace.diagnostics.communication.tcp.connection;

import java.io.IOException;

/**
 * Listener interface for receiving newly created connections
 */
public interface ConnectorListener {

	/**
	 * Called once per new connection together with the connector that created it. An IOException
	 * propagates back to the caller.
	 */
	void connectionEstablished(Connection connection, Connector connector) throws IOException;
}
