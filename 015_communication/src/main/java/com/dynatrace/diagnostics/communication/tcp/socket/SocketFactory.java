package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Creates server and client sockets. Force restricts which kind a factory may produce:
 * SSLSocketFactory refuses PLAIN and TunnelSocketFactory refuses SSL for client sockets.
 */
public interface SocketFactory {

	/**
	 * This enumeration is used to force the {@link SocketUtils} to create
	 * sockets from specific {@link javax.net.SocketFactory} or
	 * {@link javax.net.ssl.SSLSocketFactory} instances.
	 */
	public static enum Force {
		/** clear socket */
		NOTHING,
		/** plain socket */
		PLAIN,
		/** SSL socket */
		SSL;
	}

	/**
	 * A null force is treated like NOTHING by the factories shown here.
	 */
	void setForce(final Force force);
	
	Force getForce();
	
	/**
	 * Open a new server socket, bind it to the specified address and port and
	 * configure it for use.
	 * 
	 * @param listenAddress
	 *            the address to listen on, pass null to listen on all available
	 *            network adapters
	 * @param port
	 *            the port to listen on
	 * @return a configured instance of ServerSocket, never null
	 * @throws IOException
	 *             if any error occurs
	 */
	ServerSocket openAndBindServerSocket(final String listenAddress, final int port) throws IOException;

	/**
	 * Open a new socket, connect it to the specified host and return it.
	 * 
	 * @param host
	 *            the host to connect to, never null
	 * @param port
	 *            the port to connect to
	 * @param timeoutInMs
	 *            the connect timeout, a timeout of zero is interpreted as an
	 *            infinite timeout
	 * @return the connected socket, never null
	 * @throws IOException
	 *             if any error occurs
	 */
	Socket openAndConnectSocket(final String host, final int port, final int timeoutInMs) throws IOException;
	
}
