package com.dynatrace.diagnostics.communication.tcp.socket.ssl;

import javax.net.ssl.SSLContext;

/**
 * The SSL context a server's SSL connectors create their sockets with.
 */
public class DynaTraceSSLServerEnvironment {

	private final SSLContext sslContext;

	public DynaTraceSSLServerEnvironment(SSLContext sslContext) {
		this.sslContext = sslContext;
	}

	public SSLContext getSslContext() {
		return sslContext;
	}
}
