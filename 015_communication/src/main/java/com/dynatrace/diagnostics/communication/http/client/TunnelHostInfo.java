package com.dynatrace.diagnostics.communication.http.client;

/**
 * Host name and port of one end of a tunnelled socket.
 */
public class TunnelHostInfo {

	private final String host;
	private final int port;

	public TunnelHostInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
