/*
 * Chooses a plain or SSL socket factory for each connection by trying the wrapped factories in
 * turn. Binding a server socket uses the first factory that succeeds. When the inherited force
 * option is set, connecting goes straight to the matching factory. Without it, a plain attempt is
 * made first for ports listed in checkPlainFirstOn; then every factory is tried with the short
 * timeout and, if all fail, again with the long one. When everything fails, the collected
 * exception messages are joined into one IOException.
 */
package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Combining socket-factory for plain & SSL sockets. Tries to create a plain socket first for the ports in checkPlainFirstOn (2020 and 6698 by
 * default). If no new socket could be established that way, it iterates over the factories, first with a short and then with a long timeout.
 */
public class AutoSelectSocketFactory extends AbstractSocketFactory {

	private static final Logger logger = Logger.getLogger(AutoSelectSocketFactory.class.getName());

	private final Collection<SocketFactory> socketFactories;

	private SocketFactory plainSocketFactory;
	private SocketFactory sslSocketFactory;

	private int shortTimeout = 150;
	private int longTimeout = 5000;

	private int[] checkPlainFirstOn = new int[] { 2020 , 6698 };

	/**
	 * Remembers the last PlainSocketFactory and the last SSLSocketFactory in the collection.
	 * Either stays null if none is present, and the forced connect path then reports an
	 * IOException.
	 */
	public AutoSelectSocketFactory(final Collection<SocketFactory> socketFactories) {
		this.socketFactories = socketFactories;
		for (SocketFactory socketFactory : socketFactories) {
			if (socketFactory instanceof PlainSocketFactory) {
				this.plainSocketFactory = socketFactory;
			} else if (socketFactory instanceof SSLSocketFactory) {
				this.sslSocketFactory = socketFactory;
			}
		}
	}

	public Collection<SocketFactory> getSocketFactories() {
		return this.socketFactories;
	}

	public SocketFactory getPlainSocketFactory() {
		return this.plainSocketFactory;
	}

	public SocketFactory getSslSocketFactory() {
		return this.sslSocketFactory;
	}

	public int getShortTimeout() {
		return this.shortTimeout;
	}

	public void setShortTimeout(int shortTimeout) {
		this.shortTimeout = shortTimeout;
	}

	public int getLongTimeout() {
		return this.longTimeout;
	}

	public void setLongTimeout(int longTimeout) {
		this.longTimeout = longTimeout;
	}

	public int[] getCheckPlainFirstOn() {
		return this.checkPlainFirstOn;
	}

	/**
	 * Arrays.binarySearch in openAndConnectSocket requires this array to be sorted ascending;
	 * otherwise a listed port can be missed.
	 */
	public void setCheckPlainFirstOn(int[] checkPlainFirstOn) {
		this.checkPlainFirstOn = checkPlainFirstOn;
	}

	@Override
	public ServerSocket openAndBindServerSocket(final String listenAddress, final int port) throws IOException {
		final Collection<Exception> exceptions = new ArrayList<Exception>();
		ServerSocket serverSocket = null;
		// Factories are tried in collection order. A factory that returns null without throwing
		// adds nothing to the message. With an empty collection the thrown IOException has no
		// cause.
		for (final SocketFactory socketFactory : this.socketFactories) {
			try {
				serverSocket = socketFactory.openAndBindServerSocket(listenAddress, port);
			} catch (final IOException e) {
				exceptions.add(e);
			}
			if (null != serverSocket) {
				break;
			}
		}
		if (null != serverSocket) {
			return serverSocket;
		} else {
			final StringBuilder msg = new StringBuilder();
			msg.append("unable to bind to ");
			msg.append(listenAddress);
			msg.append(":");
			msg.append(port);
			msg.append(" because of the following exceptions: ");
			// The last collected exception becomes the cause. For example, two failures give the
			// message "... msgA, msgB" with the exception behind msgB as cause.
			Exception lastException = null;
			final Iterator<Exception> it = exceptions.iterator();
			while (it.hasNext()) {
				final Exception exception = it.next();
				msg.append(exception.getMessage());
				if (it.hasNext()) {
					msg.append(", ");
				} else {
					lastException = exception;
				}
			}
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, msg.toString());
			}
			throw new IOException(msg.toString(), lastException);
		}
	}

	@Override
	public Socket openAndConnectSocket(final String host, final int port, final int timeoutInMs) throws IOException {

		final long start = System.currentTimeMillis();
		final Force force = getForce();
		// A forced option whose factory is missing fails before any connection attempt.
		if (null != force) {
			if ((Force.PLAIN == force) && (null == this.plainSocketFactory)) {
				throw new IOException("unable to create plain socket");
			} else if ((Force.SSL == force) && (null == this.sslSocketFactory)) {
				throw new IOException("unable to create encrypted socket");
			}
		}

		if (null == force) {
			final Collection<Exception> exceptions = new ArrayList<Exception>();
			Socket socket = null;

			boolean checkPlain = false;
			try {
				// check if we need to try to connect via a plain socket first
				final int searchResult = Arrays.binarySearch(this.checkPlainFirstOn, port);
				if (searchResult >= 0) {
					checkPlain = true;
				}

				if (checkPlain && (null != this.plainSocketFactory)) {
					socket = this.plainSocketFactory.openAndConnectSocket(host, port, timeoutInMs);
				}
			} catch (final IOException e) {
				// fall through to the other factories
			}

			// socket is still null - try to connect
			if (null == socket) {
				// Short pass: each factory, possibly including the plain one again, gets
				// shortTimeout ms. With two factories and the defaults, the worst case is 150 +
				// 150 ms here, then 5000 + 5000 ms in the long pass, 10300 ms in all after any
				// plain-first attempt.
				for (final SocketFactory socketFactory : this.socketFactories) {
					try {
						socket = socketFactory.openAndConnectSocket(host, port, this.shortTimeout);
					} catch (final IOException e) {
						exceptions.add(e);
					}
					if (null != socket) {
						break;
					}
				}
			}

			// socket is still null - try to connect
			if (null == socket) {
				for (final SocketFactory socketFactory : this.socketFactories) {
					try {
						socket = socketFactory.openAndConnectSocket(host, port, this.longTimeout);
					} catch (final IOException e) {
						exceptions.add(e);
					}
					if (null != socket) {
						break;
					}
				}
			}

			// check if the socket is null - if not log and return the socket
			if (null != socket) {
				if (logger.isLoggable(Level.INFO)) {
					// The logged duration covers all attempts, including the failed ones.
					logger.log(Level.INFO, "connecting to '" + host + ":" + port + "' took " + (System.currentTimeMillis() - start) +"ms");
				}
				return socket;
			} else {
				final StringBuilder msg = new StringBuilder();
				msg.append("unable to connect to ");
				msg.append(host);
				msg.append(":");
				msg.append(port);
				msg.append(" because of the following exceptions: ");
				Exception lastException = null;
				final Iterator<Exception> it = exceptions.iterator();
				while (it.hasNext()) {
					final Exception exception = it.next();
					msg.append(exception.getMessage());
					if (it.hasNext()) {
						msg.append(", ");
					} else {
						lastException = exception;
					}
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, msg.toString());
				}
				throw new IOException(msg.toString(), lastException);
			}
		} else {
			// Forced connections skip both timeout passes and use timeoutInMs directly.
			if (Force.PLAIN == force) {
				return this.plainSocketFactory.openAndConnectSocket(host, port, timeoutInMs);
			} else if (Force.SSL == force) {
				return this.sslSocketFactory.openAndConnectSocket(host, port, timeoutInMs);
			} else {
				throw new IOException("unknown force option: " + force);
			}
		}
	}

}
