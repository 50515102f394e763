/*
 * Implements HttpClient's layered socket factory contract, whose methods would create, connect and
 * wrap sockets, without opening any connection; the parameters are ignored.
 */
package com.dynatrace.diagnostics.httpclient.ssl;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.protocol.HttpContext;

/**
 * Placeholder socket factory; every method returns null.
 */
public class LegacySSLConnectionSocketFactory implements LayeredConnectionSocketFactory {

	@Override
	public Socket createSocket(final HttpContext context) throws IOException {
		return null;
	}

	@Override
	public Socket connectSocket(final int connectTimeout, final Socket sock, final HttpHost host, final InetSocketAddress remoteAddress, final InetSocketAddress localAddress,
			final HttpContext context) throws IOException {
		// Timeout, host and addresses are not used, so no connection attempt is made.
		return null;
	}

	@Override
	public Socket createLayeredSocket(final Socket socket, final String target, final int port, final HttpContext context) throws IOException, UnknownHostException {
		// The given socket is neither wrapped nor closed here.
		return null;
	}
}
