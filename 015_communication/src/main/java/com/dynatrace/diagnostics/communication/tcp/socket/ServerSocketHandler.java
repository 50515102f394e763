package com.dynatrace.diagnostics.communication.tcp.socket;

import com.dynatrace.diagnostics.util.threads.NamedRunnable;

import java.io.IOException;

/**
 * A runnable that owns a server socket. It reports initialization, accepted sockets, errors and
 * closing to the registered ServerSocketListeners.
 */
public interface ServerSocketHandler extends NamedRunnable {
	
	/**
	 * Add the specified listener to the listener list.
	 * 
	 * @param listener
	 *            the listener, never null
	 */
	void addServerSocketListener(ServerSocketListener listener);

	/**
	 * Get the address to listen on.
	 * 
	 * @return the listen address, may be null
	 */
	String getListenAddress();

	/**
	 * Get the port to listen on.
	 * 
	 * @return the listen port
	 */
	int getListenPort();

	/**
	 * Check if this {@link ServerSocketHandler} has been initialized and now
	 * waits for incoming connections.
	 * 
	 * @return true if the {@link ServerSocketHandler} is listening and ready to
	 *         accept new connect requests; false otherwise
	 */
	boolean isInitialized();

	/**
	 * Check if this {@link ServerSocketHandler} has been closed and will not
	 * accept any new connections.
	 * 
	 * @return true only if the listener has been closed; false otherwise
	 */
	boolean isClosed();

	/**
	 * Initiate the close process of the underlying infrastructure.
	 * 
	 * @throws IOException
	 *             if any I/O related error occurs
	 */
	void close() throws IOException;

}
