package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.Socket;

/**
 * A and H match SocketHandler's type parameters. The attachment may be null, since
 * SocketHandler.add accepts a null attachment.
 */
public interface SocketListener<A, H> {

	/**
	 * Inform this listener that the specified socket has become active.
	 * 
	 * @param socket
	 *            the active socket, never null
	 * @param attachment
	 *            the attachment associated with the socket
	 * @param header
	 *            the header that has been received on the socket
	 * @throws IOException
	 *             if any I/O related error occurs
	 */
	void notifySocketActive(final Socket socket, final A attachment, final H header) throws IOException;

	/**
	 * Notify listener that a socket has been closed.
	 * 
	 * @param socket
	 *            the socket that has been closed, never null
	 * @param attachment
	 *            the attachment associated with the socket
	 * @param error
	 *            true if the socket was closed because of an error
	 * @param reason
	 *            the reason for closing the socket
	 * @param cause
	 *            the cause of closing the socket, may be null
	 */
	void notifySocketClosed(Socket socket, A attachment, final boolean error, String reason, final Throwable cause);

	/**
	 * Inform this listener that an error occurred during an I/O operation on
	 * the specified socket.
	 * 
	 * @param socket
	 *            the socket that registered a problem, never null
	 * @param attachment
	 *            the attachment associated with the socket
	 * @param cause
	 *            the thrown exception, never null
	 */
	void handleExceptionOnSocket(Socket socket, A attachment, final Exception cause);

}
