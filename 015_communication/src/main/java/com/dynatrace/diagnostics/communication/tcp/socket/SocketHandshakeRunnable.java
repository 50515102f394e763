/*
 * Prepares an accepted socket: applies the standard socket settings, runs the SSL handshake when
 * the socket is an SSLSocket, and then hands the socket to each server socket listener. The
 * handshake thread waits on a lock that handshakeCompleted releases by setting a volatile flag;
 * this object registers itself as the SSLSocket's handshake listener to receive that callback. Any
 * exception along the way is logged and the socket is closed. Once listeners have been notified,
 * closing the socket is up to them.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.Socket;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

class SocketHandshakeRunnable implements Runnable, HandshakeCompletedListener {

	/** Logger instance for this class. */
	private static final Logger logger = Logger.getLogger(SocketHandshakeRunnable.class.getName());

	private final Socket socket;

	/**
	 * Receives the socket after a successful handshake; if empty, the socket is closed instead.
	 */
	private final Collection<ServerSocketListener> serverSocketListeners;

	private final Object sslHandshakeLock;

	/**
	 * Set only by handshakeCompleted; volatile so the unlocked checks in handshake see the update.
	 */
	private volatile boolean sslHandshakeComplete;

	SocketHandshakeRunnable(final Socket connectedSocket, final Collection<ServerSocketListener> serverSocketListeners) {
		this.sslHandshakeLock = new Object();
		this.socket = connectedSocket;
		this.serverSocketListeners = serverSocketListeners;
	}

	@Override
	public void run() {
		try {
			// configure socket
			SocketUtils.configureSocket(socket);
			if (!socket.isClosed()) {
				// The timeout is set before the handshake, so a stalled handshake read ends with a
				// timeout after 300000 ms (five minutes).
				socket.setSoTimeout(300000); // remove connect delay and set general socket-timeout
			}

			// configure socket and wait for successful SSL handshake
			handshake(socket);

			// everything is fine ...
			if (!socket.isClosed()) {
				socket.setSoTimeout(300000);	// 5 min socket do timeout
			}
		} catch (Exception e) {
			// there was a problem ...
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "error during socket handshake on " + socket.getRemoteSocketAddress() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// Skips sockets that a failed step has already closed.
			if (!socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException ioe) {
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "error while closing socket: " + ioe.getMessage(), e); //$NON-NLS-1$
					}
				}
			}
		}
	}

	@Override
	public void handshakeCompleted(HandshakeCompletedEvent event) {
		logger.finer("finished ssl-handshake with " + event.getSocket().getInetAddress().toString());
		synchronized (sslHandshakeLock) {
			// The flag is set inside the lock before notifyAll, so a waiter that checks it under
			// the same lock cannot miss the signal.
			sslHandshakeComplete = true;
			sslHandshakeLock.notifyAll();
		}
	}
	
	private void handshake(final Socket socket) throws IOException {
		// Plain sockets skip the handshake and go straight to the listener notification below.
		if (socket instanceof SSLSocket) {
			SSLSocket sSock = (SSLSocket) socket;
			sSock.addHandshakeCompletedListener(this);
			// now start the SSL-handshake
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "starting ssl-handshake with " + sSock
						.getInetAddress().toString() + " on " + socket.getLocalAddress().toString() + ':'
						+ socket.getLocalPort());
			}
			sSock.startHandshake();
			// The unlocked read skips locking when the callback already ran during startHandshake;
			// the re-check under the lock avoids waiting after a notify that came between the two
			// checks.
			if (!sslHandshakeComplete) {
				try {
					synchronized (sslHandshakeLock) {
						if (!sslHandshakeComplete) {
							// Waits at most 5000 ms; on timeout or interruption the flag stays
							// false and the check below throws.
							sslHandshakeLock.wait(5000);
						}
					}
				} catch (InterruptedException e) {
				}
			}
			if (!sslHandshakeComplete) {
				throw new IOException("error/timeout while waiting to complete ssl-handshake");
			}
		}
		// the socket is accepted and the SSL-handshake was successful ...
		if (socket.isConnected()) {
			if (serverSocketListeners.isEmpty()) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.warning("socket can not connect - no listeners to notify");
				}
				socket.close();
			} else {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "socket connected - notifying " + serverSocketListeners.size() + " listeners...");
				}
				// Each listener gets the same socket in iteration order; an IOException from one
				// stops the loop, and run then closes the socket.
				for (ServerSocketListener serverSocketListener : serverSocketListeners) {
					//notify the listeners ... closing the socket should be managed by this listener
					serverSocketListener.notifySocketConnected(socket);							
				}
			}
		} else {
			if (logger.isLoggable(Level.WARNING)) {
				logger.warning("accepted socket did not connect correctly");
			}
			socket.close();
		}
	}

}
