package com.dynatrace.diagnostics.communication.tcp.socket;

import com.dynatrace.diagnostics.sdk.io.DataSocket;

import java.io.Closeable;
import java.util.Collection;

/**
 * A is the per-socket attachment type and H is the header type handed to
 * SocketListener.notifySocketActive. Closing the handler uses Closeable.close.
 */
public interface SocketHandler<A, H> extends Closeable {

	/**
	 * Register the specified {@link DataSocket} instance within this handler,
	 * optionally associated with the specified attachment instance.
	 * 
	 * @param socket
	 *            the {@link DataSocket} instance to associate with this
	 *            handler, never null
	 * @param attachment
	 *            an object to associate with the specified socket, null is
	 *            allowed
	 * @return the {@link SocketHandlerRunnable} instance that has been created
	 *         to handle the specified {@link DataSocket} instance
	 */
	SocketHandlerRunnable<A> add(DataSocket socket, final A attachment);

	/**
	 * Configure the specified {@link SocketListener} instance to be informed
	 * about activity, closing and exceptions on the managed sockets.
	 * 
	 * @param listener
	 *            the {@link SocketListener} instance to configure on this
	 *            handler, never null
	 */
	void setSocketListener(SocketListener<A, H> listener);

	/**
	 * Get the number of sockets that have been added to this handler.
	 * 
	 * @return the number of sockets that have been added to this handler,
	 *         zero or a positive integer
	 */
	int getNrOfSockets();

	public Collection<A> getAttachments();

	/**
	 * The attachment identifies the socket to close; it is the same value that was passed to add.
	 */
	public void closeAndRemove(final A attachment, final boolean closeSocket);

}
