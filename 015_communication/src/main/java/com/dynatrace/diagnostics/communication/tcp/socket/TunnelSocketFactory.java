/*
 * Opens server and client sockets for tunnelled connections. Server sockets come from Tunnel after
 * a port check against Tunnel; client sockets are plain sockets from the JVM default factory. The
 * force setting inherited from the base factory decides whether a connect is allowed, and only SSL
 * refuses it.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import com.dynatrace.diagnostics.communication.http.Tunnel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TunnelSocketFactory extends AbstractSocketFactory {

	/** Logger instance for this class. */
	private static final Logger logger = Logger.getLogger(TunnelSocketFactory.class.getName());

	@Override
	public ServerSocket openAndBindServerSocket(final String listenAddress, final int port) throws IOException {
		InetSocketAddress addressToBind = createInetSocketAddress(listenAddress, port);
		// The in-use check asks Tunnel about the port alone; the resolved address is used only in
		// the messages.
		if (Tunnel.isSocketInUse(port)) {
			// already in use! either no permission to bind socket or is really in use
			logger.severe("address already in use:" + addressToBind.getHostName() + ":" + addressToBind.getPort()); //$NON-NLS-1$ //$NON-NLS-2$

			throw new IOException("address already in use:" + addressToBind.getHostName() + ":" + addressToBind.getPort()); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// everything is fine
			if (logger.isLoggable(Level.INFO)) {
				String adrString = ""; //$NON-NLS-1$
				if (listenAddress != null) {
					adrString = listenAddress;
				}
				logger.info("creating tunnelled server-socket on " + adrString + ':' + port);
			}
			ServerSocket serverSocket = null;
			serverSocket = Tunnel.openAndBindServerSocket(listenAddress, port);
			// Settings are applied to the socket Tunnel returns, which is already bound at this
			// point.
			configureServerSocket(serverSocket);
			if (serverSocket.isBound()) {
				return serverSocket;
			} else {
				throw new IOException("serversocket not bound"); //$NON-NLS-1$
			}
		}
	}

	@Override
	public Socket openAndConnectSocket(final String host, final int port, final int timeoutInMs) throws IOException {
		// Null, NOTHING or PLAIN leads to a plain connect; only SSL is refused, since this factory
		// creates no encrypted client sockets.
		if ((getForce() == null) || (getForce() != Force.SSL)) {
			try {
				javax.net.SocketFactory factory = javax.net.SocketFactory.getDefault();
				Socket s = factory.createSocket();
				configureSocket(s);
				// timeoutInMs bounds only the connect; zero means no limit, per the SocketFactory
				// contract.
				s.connect(new InetSocketAddress(host, port), timeoutInMs);
				return s;
			} catch (Exception e) {
				StringBuilder msg = new StringBuilder();
				msg.append("unable to connect to "); //$NON-NLS-1$
				msg.append(host);
				msg.append(':');
				msg.append(port);
				msg.append(" because of: "); //$NON-NLS-1$
				msg.append(e.getMessage());
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, msg.toString(), e);
				}
				// Every failure, runtime exceptions included, is rethrown as an IOException naming
				// the host, port and original message, with the original as its cause.
				throw new IOException(msg.toString(), e);
			}
		} else {
			throw new IOException("unable to create encrypted socket"); //$NON-NLS-1$
		}
	}
}
