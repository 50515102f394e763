/*
 * Runs a read loop over one DataSocket: each pass reads a header, passes it to the socket listener
 * and then reads a footer, until the volatile closing flag is set. Failed reads, end of stream,
 * read timeouts, listener IOExceptions and bad footers all go through closeSocket, which sets
 * closing and notifies the listener with deliberately=false. close() only sets the flag, so the
 * loop stops after the current pass returns. closeNowWithoutNotify sets the flag without notifying
 * and can also close the raw socket.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.util.threads.StatusRunnable;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * loop as long as socket is open
 */
public class DefaultSocketHandlerRunnable<A, H extends SocketHeader> extends StatusRunnable implements SocketHandlerRunnable<A> {

	private static final Logger logger = Logger.getLogger(DefaultSocketHandlerRunnable.class.getName());

	private final DataSocket socket;
	private final A attachment;
	private final SocketListener<A, H> socketListener;
	private final SocketHeaderReaderWriter<H> socketHeaderReaderWriter;

	/**
	 * Volatile because close() and closeNowWithoutNotify may run on other threads while execute
	 * polls it. Once true it is never reset, so the listener gets at most one close notification
	 * per instance.
	 */
	private volatile boolean closing;
	/**
	 * Set on each loop pass, so isInitialized reports true once the loop has started.
	 */
	private volatile boolean initialized;
	private boolean endOfStream;


	public DefaultSocketHandlerRunnable(DataSocket socket, A attachment, SocketListener<A, H> socketListener,
										SocketHeaderReaderWriter<H> socketHeaderReaderWriter, String threadNamePrefix) {
		this.socket = socket;
		this.attachment = attachment;
		this.socketListener = socketListener;
		this.socketHeaderReaderWriter = socketHeaderReaderWriter;
		setThreadNamePrefix(threadNamePrefix);
		setThreadNamePostfix("Listener");
	}

	public String getName() {
		return attachment.toString();
	}

	public void execute() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("listening to socket " + (attachment == null ? "" : "(" + attachment + ")"));
		}
		endOfStream = false;
		// Each pass makes one blocking header read.
		while (!closing) {
			initialized = true;
			handleRequest();
		}
		// The loop only exits with closing already true, so this call finds closing set and only
		// logs.
		closeSocket(closing, true, null, null);
	}

	/**
	 * handle the request
	 */
	private void handleRequest() {
		H socketHeader = null;
		try {
			//blocking read throws SocketTimeout/EOF
			socketHeader = socketHeaderReaderWriter.readHeader(socket.getDataInput());
		} catch (EOFException e) {
			// A read timeout is handled exactly like end of stream, and the connection is closed.
			endOfStream = true;
		} catch (SocketTimeoutException e) {
			endOfStream = true;
		} catch (IOException e) {
			String msg = "error while reading first byte from socket - error: " + e.getClass().getSimpleName() + ", " + e.getMessage();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, msg, e);
			}
			// This sets closing, so the notify branch below is skipped while socketHeader is still
			// null.
			closeSocket(false, true, msg, e);
		}
		if (endOfStream) {
			endOfStreamReached();
		} else if (!closing && socketListener != null && SocketUtils.isHealthy(socket.getSocket())) {
			notifySocket(socketHeader);
			endOfStream = false;
		}
	}

	/**
	 * Notify socketListener and reads footer from response.
	 *
	 * @param socketHeader - header read from socket
	 */
	private void notifySocket(H socketHeader) {
		try {
			socketListener.notifySocketActive(socket.getSocket(), attachment, socketHeader);
		} catch (IOException e) {
			String msg = "error while notifying about socket activity: " + e.getClass().getSimpleName() + ", " + e.getMessage();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, msg, e);
			}
			closeSocket(false, true, msg, e);
		}
		try {
			// readFooter gets both streams; a false result means an error response and closes the
			// socket with no throwable.
			boolean successful = socketHeaderReaderWriter.readFooter(socket.getDataOutput(), socket.getDataInput());
			if (!successful) {
				closeSocket(
						false,
						true,
						"error while reading request footer (ERROR response) - possible protocol error detected",
						null
				);
			}
		} catch (Exception e) {
			// Catches every Exception, including runtime ones, so a protocol error ends the loop
			// instead of the thread.
			String msg =
					"error while reading request footer (EXCEPTION) - possible protocol error detected: " +
							e.getClass().getSimpleName() +
							", " +
							e.getMessage();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, msg, e);
			}
			closeSocket(false, true, msg, e);
		}
	}

	private void endOfStreamReached() {
		closeSocket(false, true, "socket reached end of stream " + (attachment == null ? "" : "(" + attachment + ")"), null);
	}

	@Override
	public A getAttachement() {
		return attachment;
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}

	@Override
	public void close() {
		closing = true;
	}

	/**
	 * shuts down the listener without notifying the socket listener
	 */
	@Override
	public void closeNowWithoutNotify(boolean closeSocket) {
		//only act if the socket is not already closed
		if (!socket.getSocket().isClosed()) {
			closeSocket(true, false, null, null);
			if (closeSocket) {
				try {
					// Closing the raw socket makes a read blocked in handleRequest fail.
					socket.getSocket().close();
				} catch (IOException e) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "error while closing socket: " + e.getMessage(), e);
					}
				}
			}
		}
	}

	private void closeSocket(boolean deliberately, boolean notifyListener, String reason, Throwable t) {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("closing socket " + (deliberately ? "deliberately " : "after error ") + (attachment == null ? "" : "(" + attachment + ")..."));
		}
		// Only the first close logs the reason and notifies; later calls reach here with closing
		// already set and do nothing more.
		if (!closing) {
			if (reason != null && logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, reason);
			}
			close(); //set "closing" flag
			if (notifyListener && socketListener != null) {
				socketListener.notifySocketClosed(socket.getSocket(), attachment, deliberately, reason, t);
			}
		}
	}
}
