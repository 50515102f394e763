package com.dynatrace.diagnostics.communication.http.client;

import com.dynatrace.diagnostics.communication.http.TunnelSocket;

/**
 * What the client engine needs to connect a tunnel socket: the socket and how to reach the
 * tunnel server.
 */
public class TunnelSocketConnector {

	private final TunnelSocket tunnelSocket;
	private final TunnelConnectionInfo connectionInfo;

	public TunnelSocketConnector(TunnelSocket tunnelSocket, TunnelConnectionInfo connectionInfo) {
		this.tunnelSocket = tunnelSocket;
		this.connectionInfo = connectionInfo;
	}

	public TunnelSocket getTunnelSocket() {
		return tunnelSocket;
	}

	public TunnelConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}
}
