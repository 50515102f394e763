package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.Socket;

/**
 * Callbacks for a server socket's lifecycle. In SocketHandshakeRunnable, an IOException thrown
 * from notifySocketConnected closes the accepted socket, and listeners later in the collection are
 * not notified.
 */
public interface ServerSocketListener {
	
	/**
	 * Inform this listener that the {@link java.net.ServerSocket} has been initialized
	 * and is ready to accept new connections.
	 */
	void notifyServerSocketInitialized();
	
	/**
	 * Inform this listener that the {@link java.net.ServerSocket} has accepted a new
	 * connection and that the corresponding {@link Socket} has finished its
	 * initialization and is ready to manage infrastructure-specific traffic.
	 * 
	 * @param newSocket
	 *            the new accepted {@link Socket} instance, never null
	 * @throws IOException
	 *             if any I/O related error occurs
	 */
	void notifySocketConnected(Socket newSocket) throws IOException;
	
	/**
	 * Inform this listener that an error occurred on the underlying
	 * {@link java.net.ServerSocket}.
	 * 
	 * @param cause
	 *           the cause exception, never null
	 */
	void handleExceptionOnServerSocket(IOException cause);

	/**
	 * Inform this listener that the {@link java.net.ServerSocket} has been closed and
	 * is no longer available to accept new connections.
	 */
	void notifyServerSocketClosed();

}
