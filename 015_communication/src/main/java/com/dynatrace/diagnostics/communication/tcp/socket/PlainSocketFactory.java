/*
 * Opens plain, unencrypted TCP sockets. The server side checks that the address is free, creates
 * an unbound server socket, configures it and binds it. If binding the given address fails, it
 * binds the same port on all adapters. The client side rejects the request when the inherited
 * force setting demands SSL, and otherwise connects with a timeout. createInetSocketAddress,
 * isSocketInUse, configureServerSocket, configureSocket, bindOrClose and getForce are inherited
 * helpers.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ServerSocketFactory;

import org.apache.commons.io.IOUtils;

/**
 * Creates plain sockets
 */
public class PlainSocketFactory extends AbstractSocketFactory {

	private static final Logger logger = Logger.getLogger(PlainSocketFactory.class.getName());

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.communication.tcp.socket.SocketFactory#openAndBindServerSocket(java.lang.String, int)
	 */
	@Override
	public ServerSocket openAndBindServerSocket(String listenAddress, int port) throws IOException {

		InetSocketAddress addressToBind = createInetSocketAddress(listenAddress, port);

		//check whether address/port is already in use
		if (isSocketInUse(addressToBind)) {
			logger.severe("address already in use:" + addressToBind.getHostName() + ":" + addressToBind.getPort());
			throw new IOException("address already in use:" + addressToBind.getHostName() + ":" + addressToBind.getPort());
		}

		ServerSocketFactory serverSocketFactory = ServerSocketFactory.getDefault();
		if (logger.isLoggable(Level.INFO)) {
			String adrString = "";
			if (listenAddress != null) {
				adrString = listenAddress;
			}
			logger.info("creating plain server-socket on " + adrString + ":" + port);
		}

		// Created unbound so configureServerSocket can apply its options before bind.
		ServerSocket serverSocket = serverSocketFactory.createServerSocket();
		configureServerSocket(serverSocket);
		try {
			// UnknownHostException is an IOException subtype, so it must be caught first. Both
			// branches fall back the same way.
			serverSocket.bind(addressToBind);
		} catch (UnknownHostException e) {
			//use default/other adapter if bound incorrectly
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "unknown host[" + addressToBind.getAddress().getHostAddress() +
						"] - binding to default/all available network adapters", e);
			}
			// The port-only constructor uses the wildcard address. For example, a failed bind to a
			// named host on port 9998 retries on all adapters with port 9998.
			addressToBind = new InetSocketAddress(port);
			bindOrClose(serverSocket, addressToBind);
		} catch (IOException e) {
			//use default/other adapter if bound incorrectly
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "unable to bind to specific address[" + addressToBind.getAddress().getHostAddress() +
						"] - binding to default/all available network adapters", e);
			}
			addressToBind = new InetSocketAddress(port);
			bindOrClose(serverSocket, addressToBind);
		}


		// Last guard, so the method never returns an unbound socket.
		if (!serverSocket.isBound()) {
			throw new IOException("serversocket not bound");
		}

		return serverSocket;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.communication.tcp.socket.SocketFactory#openAndConnectSocket(java.lang.String, int, int)
	 */
	@Override
	public Socket openAndConnectSocket(String host, int port, int timeoutInMs) throws IOException {

		// A forced-SSL setting makes this factory refuse, because it cannot produce encrypted
		// sockets.
		if (getForce() != null && getForce() == SocketFactory.Force.SSL) {
			throw new IOException("unable to create encrypted socket");
		}

		Socket socket = null;

		try {
			socket = javax.net.SocketFactory.getDefault().createSocket();
			configureSocket(socket);
			// Per Socket.connect, a timeoutInMs of 0 means wait without limit.
			socket.connect(new InetSocketAddress(host, port), timeoutInMs);
		} catch (Exception e) {
			StringBuilder msg = new StringBuilder();
			msg.append("unable to connect to ");
			msg.append(host);
			msg.append(":");
			msg.append(port);
			msg.append(" because of: ");
			msg.append(e.getMessage());
			if (logger.isLoggable(Level.FINER)) {
				logger.log(Level.FINER, msg.toString(), e);
			}
			IOUtils.closeQuietly(socket);
			throw new IOException(msg.toString(), e);
		}
		return socket;
	}
}
