/*
 * Client-side contract that TunnelSocket calls to open and close tunnel sockets; the
 * implementation groups sockets per remote endpoint id and tears every host down on shutdown.
 */
package com.dynatrace.diagnostics.communication.http.client;

import com.dynatrace.diagnostics.communication.http.TunnelSocket;

import java.io.IOException;

public interface TunnelClientEngine {

	void connect(final TunnelSocketConnector socketConnector) throws IOException;

	void connect(final TunnelSocketConnector socketConnector, int socketTimeout)
			throws IOException;

	void close(final TunnelSocket socket, int socketTimeout,
			boolean notifyRemoteSide) throws IOException;

	void shutdown() throws IOException;

	boolean hasConnections();

}
