/*
 * Creates a client SSLSocket from the given SSLContext, connects it and runs the handshake with
 * timeoutInMs as the read timeout. It then waits up to that time for the handshake-completed
 * callback before returning the socket. The instance registers itself as the handshake listener.
 * The sslHandshakeComplete flag is written on the callback thread under the lock and read by the
 * connecting thread. Every failure closes the socket before throwing.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import org.apache.commons.io.IOUtils;

public class SSLSocketCreator implements HandshakeCompletedListener {

	private static final Logger logger = Logger.getLogger(SSLSocketCreator.class.getName());

	private final SSLContext sslContext;
	private final int timeoutInMs;


	private final Object sslHandshakeCompleteLock = new Object();
	/**
	 * Volatile so the unlocked checks after the handshake see the callback's write.
	 */
	private volatile boolean sslHandshakeComplete;

	public SSLSocketCreator(SSLContext sslContext, int timeoutInMs) {
		this.sslContext = sslContext;
		this.timeoutInMs = timeoutInMs;
	}

	/**
	 * signals that the SSL-handshake has finished
	 */
	@Override
	public void handshakeCompleted(HandshakeCompletedEvent event) {

		if (logger.isLoggable(Level.FINE)) {
			logger.fine("finished ssl-handshake with " + event.getSocket().getInetAddress().toString());
		}

		synchronized (sslHandshakeCompleteLock) {
			sslHandshakeComplete = true;
			sslHandshakeCompleteLock.notifyAll();
		}

	}

	/**
	 * @param destAddress       the socket-address to connect to
	 *
	 * @return: an ssl-socket with an open connection to the destination device.
	 * @throws IOException error while creating ssl socket
	 */
	public SSLSocket createConfigureAndConnectSocket(SocketAddress destAddress) throws IOException {


		if (sslContext == null) {
			throw new IOException("ssl context not initialized while creating SSLSocket");
		}

		// Created unconnected so SocketUtils.configureSocket applies before connect.
		Socket socket = sslContext.getSocketFactory().createSocket();
		SSLSocket sslSocket = (SSLSocket) socket;
		int savedSoTimeout;
		try {
			SocketUtils.configureSocket(socket);

			//get notified when the SSL handshake has finished
			sslSocket.addHandshakeCompletedListener(this);

			// connect without a timeout argument blocks until the connection succeeds or fails.
			sslSocket.connect(destAddress);

			savedSoTimeout = sslSocket.getSoTimeout();
		} catch (IOException | RuntimeException e) {
			// Closes the half-built socket before rethrowing the original exception unchanged.
			IOUtils.closeQuietly(socket);
			throw e;
		}

		try {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("starting ssl-handshake with " + destAddress.toString());
			}
			//temporarily set connect-timeout as socket-timeout during handshake
			sslSocket.setSoTimeout(timeoutInMs);
			//start handshake
			sslSocket.startHandshake();
			//restore socket timeout
			sslSocket.setSoTimeout(savedSoTimeout);
		} catch (Exception ex) {
			IOUtils.closeQuietly(sslSocket);
			throw new SSLException(
					"error/timeout while waiting to finish ssl-handshake (timeout=" + timeoutInMs + "ms)", ex);
		}

		if (!sslHandshakeComplete) {
			// wait for the SSL Handshake to finish
			try {
				synchronized (sslHandshakeCompleteLock) {
					// Rechecked under the lock: a callback that lands between the outer check and
					// wait has already called notifyAll, and waiting would then run the full
					// timeout.
					if (!sslHandshakeComplete) {
						sslHandshakeCompleteLock.wait(timeoutInMs);
					}
				}
			} catch (InterruptedException e) {
				// Keeps the interrupt status, then falls through to the completion check below.
				Thread.currentThread().interrupt();
			}
		}

		// For example, with timeoutInMs = 5000 and no callback within 5000 ms, the socket is
		// closed and an SSLException is thrown.
		if (!sslHandshakeComplete) {
			IOUtils.closeQuietly(sslSocket);
			throw new SSLException("error/timeout while waiting to finish ssl-handshake");
		}

		return sslSocket;
	}
}
