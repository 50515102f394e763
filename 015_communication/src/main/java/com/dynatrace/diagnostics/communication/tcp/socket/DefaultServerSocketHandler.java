/*
 * Runs an accept loop for one listen endpoint; the SSL flag decides whether the SSL or plain
 * address and port are read from the communication setup. execute() opens the server socket,
 * creates the handshake pool and marks the handler initialized. It then accepts until close() sets
 * the closing flag, passing each socket, with a snapshot of the registered listeners, to a
 * SocketHandshakeRunnable on the pool. Listeners are told about initialization, server-socket
 * IOExceptions and the final close. close() may run on another thread; the volatile flags carry
 * state between it and the loop.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import com.dynatrace.diagnostics.communication.tcp.CommunicationSetup;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;
import com.dynatrace.diagnostics.util.threads.StatusRunnable;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class uses a {@link ServerSocket} to accept connections and hands each accepted {@link Socket} to a socket-handshake runnable.
 */
public class DefaultServerSocketHandler extends StatusRunnable implements ServerSocketHandler {

	private static final Logger logger = Logger.getLogger(DefaultServerSocketHandler.class.getName());

	private final boolean sslServerSocketHandler;
	private final boolean tunnelledServerSocketHandler;

	private final CommunicationSetup communicationSetup;

	private ExecutorService executorService;

	private ServerSocket serverSocket;

	/**
	 * closing stops the accept loop and silences handleException; closed makes closeServerSocket
	 * do its work only once.
	 */
	private volatile boolean closing;
	private volatile boolean initialized;
	private volatile boolean closed;

	private final List<ServerSocketListener> serverSocketListeners = new ArrayList<ServerSocketListener>();

	public DefaultServerSocketHandler(final boolean sslServerSocketHandler, final boolean tunnelledServerSocketHandler, final CommunicationSetup communicationSetup) {
		super();

		if (null == communicationSetup) {
			throw new IllegalArgumentException("communicationSetup must not be null");
		}

		this.sslServerSocketHandler = sslServerSocketHandler;
		this.tunnelledServerSocketHandler = tunnelledServerSocketHandler;
		this.communicationSetup = communicationSetup;

		super.setThreadNamePrefix(communicationSetup.getName());
		super.setThreadNamePostfix("Acceptor");
	}

	@Override
	public String getListenAddress() {
		if (this.sslServerSocketHandler) {
			return this.communicationSetup.getSslListenAddress();
		} else {
			return this.communicationSetup.getPlainListenAddress();
		}
	}

	@Override
	public int getListenPort() {
		if (this.sslServerSocketHandler) {
			return this.communicationSetup.getSslListenPort();
		} else {
			return this.communicationSetup.getPlainListenPort();
		}
	}

	/**
	 * Builds address:port:kind; for example, an empty address with SSL on port 8443 gives
	 * "*:8443:SSL". The SSL flag wins over the tunnelled flag.
	 */
	public String getName() {
		final StringBuilder sb = new StringBuilder();
		final String listenAddress = getListenAddress();
		if ((null == listenAddress) || (listenAddress.isEmpty())) {
			sb.append("*");
		} else {
			sb.append(listenAddress);
		}
		sb.append(":");
		sb.append(getListenPort());
		sb.append(":");
		if (this.sslServerSocketHandler) {
			sb.append("SSL");
		} else if (this.tunnelledServerSocketHandler) {
			sb.append("Tunnelled");
		} else {
			sb.append("Plain");
		}
		return sb.toString();
	}

	/**
	 * Callers iterate this copy, so listener callbacks run without holding the list lock and a
	 * concurrent add cannot disturb the iteration.
	 */
	public Collection<ServerSocketListener> getServerSocketListenersShallowCopy() {
		final ArrayList<ServerSocketListener> list;
		synchronized (this.serverSocketListeners) {
			list = new ArrayList<ServerSocketListener>(this.serverSocketListeners);
		}
		return list;
	}

	@Override
	public void addServerSocketListener(final ServerSocketListener serverSocketListener) {
		synchronized (this.serverSocketListeners) {
			// Duplicates are found by equals and rejected, so the list never holds the same
			// listener twice.
			if (this.serverSocketListeners.contains(serverSocketListener)) {
				throw new IllegalArgumentException("duplicate ServerSocketChannelListener registered");
			}
			this.serverSocketListeners.add(serverSocketListener);
		}
	}

	@Override
	public boolean isInitialized() {
		return this.initialized;
	}

	@Override
	public boolean isClosed() {
		return this.closed;
	}

	public void execute() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("serversockethandler waiting to start...");
		}

		// Initialize server socket
		try {
			// If opening the socket fails, the handler returns without setting initialized or
			// closed. The failure goes to the listeners or the log.
			initializeServerSocket();
		} catch (final Exception e) {
			handleException(e);
			return;
		}

		// Listener Loop
		while (!this.closing) {

			final Socket socket;
			try {
				// A timeout from the server socket's SO_TIMEOUT just re-checks the closing flag.
				// An exception thrown while closing is set is ignored by handleException, and the
				// loop then ends.
				socket = this.serverSocket.accept();
			} catch (final SocketTimeoutException e) {
				// this is fine and a usual use-case... this time we have not found anything
				continue;
			} catch (final Exception e) {
				handleException(e);
				continue;
			}
			if(socket != null) {
				try {
					socketConnected(socket);
				} catch (final Exception e) {
					handleException(e);
				}
			}
		}

		// Close server socket
		closeServerSocket();
	}

	/**
	 * Reports only while not closing. An IOException goes to every registered listener and is
	 * logged only when none are registered; other exceptions are always logged as warnings. A
	 * listener that throws stops the remaining listeners from being notified.
	 */
	private void handleException(final Exception e) {
		if (!this.closing) {
			if ((e instanceof IOException) && (null != this.serverSocketListeners) && (!this.serverSocketListeners.isEmpty())) {
				try {
					final Collection<ServerSocketListener> listeners = getServerSocketListenersShallowCopy();
					for (final ServerSocketListener serverSocketListener : listeners) {
						serverSocketListener.handleExceptionOnServerSocket((IOException) e);
					}
				} catch (final Exception t) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "error while notifying about exception on server socket", t);
					}
				}
			} else {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "exception on server socket", e);
				}
			}
		}
	}

	private void initializeServerSocket() throws IOException {
		this.serverSocket = SocketUtils.openAndBindServerSocket(getListenAddress(), getListenPort(), this.sslServerSocketHandler, this.tunnelledServerSocketHandler);

		// (create executor service after server socket has successfully been configured)
		this.executorService = ExecutorServiceFactory.createFixedExecutorService(
				this.communicationSetup.getName() + "-Acceptor-" + getListenAddress() + ":" + getListenPort() + "-SocketHandshake", 10);

		// (trigger listeners after server socket has successfully been configured)
		this.initialized = true;
		// initialized is set before the listeners run, so a listener that calls isInitialized()
		// already sees true.
		final Collection<ServerSocketListener> listeners = getServerSocketListenersShallowCopy();
		for (final ServerSocketListener serverSocketListener : listeners) {
			serverSocketListener.notifyServerSocketInitialized();
		}
	}

	/**
	 * The snapshot taken here fixes which listeners this handshake reports to; listeners added
	 * later are not included.
	 */
	private void socketConnected(final Socket socket) {
		final Runnable runnable = new SocketHandshakeRunnable(socket, getServerSocketListenersShallowCopy());
		// Once the pool has been shut down by close(), or it refuses the runnable, the accepted
		// socket is closed instead of being handed to a handshake runnable.
		if (!this.executorService.isShutdown() && !this.executorService.isTerminated()) {
			try {
				this.executorService.submit(runnable);
			} catch (final Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "error while submitting socket-handshake runnable to threadpool: " + e.getMessage(), e);
				}
				closeAcceptedSocket(socket);
			}
		} else {
			closeAcceptedSocket(socket);
		}
	}

	private void closeAcceptedSocket(final Socket socket) {
		try {
			socket.close();
		} catch (final IOException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "error while closing accepted socket", e);
			}
		}
	}

	/**
	 * Synchronized with the closed check, so the loop's final call and close() together close the
	 * socket and notify listeners only once. A failure while closing is only logged, and closed is
	 * still set.
	 */
	private synchronized void closeServerSocket() {
		if (this.closed) {
			return;
		}
		try {
			SocketUtils.closeServerSocket(this.serverSocket);
		} catch (final IOException e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "error while closing server socket", e.getMessage());
			}
		}

		this.closed = true;

		// trigger listeners
		final Collection<ServerSocketListener> listeners = getServerSocketListenersShallowCopy();
		for (final ServerSocketListener serverSocketListener : listeners) {
			serverSocketListener.notifyServerSocketClosed();
		}
	}

	@Override
	public void close() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("closing serversocketchannel...");
		}

		// Setting closing first makes the loop stop and keeps errors caused by the shutdown from
		// reaching listeners.
		this.closing = true;

		ExecutorServiceFactory.shutdownExecutorService(this.executorService);

		this.closeServerSocket();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "-" + getName();
	}

}
