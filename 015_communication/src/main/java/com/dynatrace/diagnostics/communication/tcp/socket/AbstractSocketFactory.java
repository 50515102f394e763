/*
 * Shared base for socket factories. It stores the force option that subclasses read, and offers
 * helpers to probe an address, apply fixed socket options, bind a server socket or close it on
 * failure, and build a bind address.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for socket factories that holds the force option and the common socket configuration.
 */
public abstract class AbstractSocketFactory implements SocketFactory {
	
	private static final Logger logger = Logger.getLogger(AbstractSocketFactory.class.getName());
	
	private Force force;

	@Override
	public Force getForce() {
		return force;
	}
	
	@Override
	public void setForce(Force force) {
		this.force = force;
	}
	
	/**
	 * Returns true only if a TCP connect to the address succeeds within 500 ms; any failure,
	 * including refusal or timeout, gives false. The probe socket is always closed in finally.
	 */
	protected boolean isSocketInUse(final SocketAddress socketAddress) {
		Socket socket = null;
		try {
			socket = new Socket();
			socket.setSoTimeout(500);
			socket.connect(socketAddress, 500);
			return true;
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "cannot connect socket: " + e.getMessage(), e);
			}
			return false;
		} finally {
			if (null != socket) {
				try {
					socket.close();
				} catch (IOException e) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "unable to close socket: " + e.getMessage(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Address reuse lets a restarted listener bind while old connections linger in TIME_WAIT. The
	 * 300000 ms timeout makes a blocking accept end with SocketTimeoutException after five minutes
	 * without a client.
	 */
	protected void configureServerSocket(final ServerSocket serverSocket) throws SocketException {
		serverSocket.setReuseAddress(true);
		serverSocket.setSoTimeout(300000);
	}
	
	/**
	 * Binds the server socket to the address and closes it if binding fails.
	 */
	protected void bindOrClose(final ServerSocket serverSocket, final SocketAddress address) throws IOException {
		try {
			serverSocket.bind(address);
		} catch (IOException e) {
			// Closing here keeps an unbound socket from staying open; the original exception is
			// still rethrown.
			serverSocket.close();
			throw e;
		}
	}
	
	protected void configureSocket(final Socket socket) throws SocketException {
		socket.setTcpNoDelay(true);
		socket.setKeepAlive(true);
		socket.setReuseAddress(true);
		socket.setSoTimeout(300000);
	}

	/**
	 * A null or empty address gives the wildcard address on the port. Otherwise the name is
	 * resolved, which can throw UnknownHostException.
	 */
	protected InetSocketAddress createInetSocketAddress(final String listenAddress, final int port) throws UnknownHostException {
		final InetSocketAddress addressToBind;
		if ((null == listenAddress) || (listenAddress.isEmpty())) {
			addressToBind = new InetSocketAddress(port);
		} else {
			final InetAddress inetAddress = InetAddress.getByName(listenAddress);
			addressToBind = new InetSocketAddress(inetAddress, port);
		}
		return addressToBind;
	}
	
}
