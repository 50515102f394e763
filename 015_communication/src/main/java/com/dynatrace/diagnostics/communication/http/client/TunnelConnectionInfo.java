/*
 * Holds the settings one tunnel connect uses: the target tunnel port, an optional proxy host and
 * port, and a compression flag. TunnelSocket.connect passes it into a TunnelSocketConnector.
 */
package com.dynatrace.diagnostics.communication.http.client;

import com.dynatrace.diagnostics.communication.http.Tunnel;

/**
 * Represents control information for a tunnel connection, e.g. how to connect 
 * to the server and through which proxy. 
 *
 */
public class TunnelConnectionInfo {

	/**
	 * Shared by every connect made without explicit info, so setCompressed on it affects all of
	 * them. No proxy is encoded as a null host and port 0.
	 */
	public static final TunnelConnectionInfo DEFAULT = new TunnelConnectionInfo(Tunnel.SERVER_PORT, null, 0);
	
	private final int tunnelPort;
	private final String proxyHost;
	private final int proxyPort;
	private boolean isCompressed;
	
	public TunnelConnectionInfo(int tunnelPort, String proxyHost,
			int proxyPort) {
		this.tunnelPort = tunnelPort;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	
	int getTunnelPort() {
		return tunnelPort;
	}

	String getProxyHost() {
		return proxyHost;
	}

	int getProxyPort() {
		return proxyPort;
	}


	boolean isCompressed() {
		return isCompressed;
	}

	void setCompressed(boolean isCompressed) {
		this.isCompressed = isCompressed;
	}

	@Override
	public String toString() {
		return tunnelPort + "-via-" + proxyHost + ":" + proxyPort;
	}
}
