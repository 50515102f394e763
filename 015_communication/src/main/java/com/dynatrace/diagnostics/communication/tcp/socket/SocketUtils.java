package com.dynatrace.diagnostics.communication.tcp.socket;

import com.dynatrace.diagnostics.communication.http.Tunnel;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.common.base.Optional;

/**
 * This class provides methods and managed objects to simplify the various
 * options available regarding network-I/O (using sockets, SSL, and using a
 * proxy).
 */
public class SocketUtils {

	/** Logger instance for this class. */
	private static final Logger logger = Logger.getLogger(SocketUtils.class.getName());

	/**
	 * The {@link SSLEnvironment} that encapsulates the
	 * {@link javax.net.ssl.SSLContext} used for all SSL-related operations.
	 */
	private static final SSLEnvironment sslEnvironment;

	/**
	 * The {@link SocketFactory} that is meant to create server sockets using
	 * the {@link javax.net.ssl.SSLSocketFactory} instance within our managed
	 * {@link javax.net.ssl.SSLContext} instance.
	 */
	private static SocketFactory sslSocketFactory;

	/**
	 * A static {@link SocketFactory} instance that can be used to instantiate
	 * plain (non-encrypted) sockets.
	 */
	private static final SocketFactory plainSocketFactory;

	/**
	 * A static {@link SocketFactory} instance that can be used to instantiate
	 * either encrypted or non-encrypted sockets.
	 */
	private static final SocketFactory autoSelectSocketFactory;

	/**
	 * A static {@link SocketFactory} instance that can be used to instantiate
	 * tunnelled sockets.
	 */
	private static final SocketFactory tunnelSocketFactory;

	/**
	 * Use the static initializer to create a common SSL environment that is
	 * used in all SSL-related operations.
	 */
	static {
		// create a new SSL environment from the configured keystore
		SSLEnvironment env;
		// Only an IOException is caught. Any other exception here fails class initialization with
		// ExceptionInInitializerError.
		try {
			env = new SSLEnvironment(SSLConfiguration.getSslKeystorePass(), SSLConfiguration.getSslKeystore());
		} catch (IOException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, "unable to initialize SSL environment: " + e.getMessage(), e);
			}
			// A keystore failure leaves SSL unavailable instead of failing class initialization;
			// getSslEnvironment then returns null.
			env = null;
		}
		sslEnvironment = env;
		// create the underlying SocketFactories
		Collection<SocketFactory> socketFactories = new ArrayList<SocketFactory>(2);
		// Without an SSL environment no SSL factory exists, and the auto-select factory holds only
		// the plain factory.
		if (sslEnvironment != null) {
			sslSocketFactory = new SSLSocketFactory(sslEnvironment.getSslContext());			
			socketFactories.add(sslSocketFactory);
		} else {
			sslSocketFactory = null;
		}
		plainSocketFactory = new PlainSocketFactory();
		socketFactories.add(plainSocketFactory);
		tunnelSocketFactory = new TunnelSocketFactory();
		// When present, the SSL factory is added before the plain one.
		autoSelectSocketFactory = new AutoSelectSocketFactory(socketFactories);		
	}

	/**
	 * Create a new instance.
	 */
	private SocketUtils() {
		super();
	}

	/**
	 * Get the managed {@link SSLEnvironment} instance.
	 * 
	 * @return The managed {@link SSLEnvironment} instance, null if it could
	 *         not be initialized
	 */
	public static SSLEnvironment getSslEnvironment() {
		return sslEnvironment;
	}	

	/**
	 * Get the shared {@link SocketFactory} that auto-selects between the
	 * available SSL and plain socket factories.
	 * 
	 * @return the {@link SocketFactory} instance used by this
	 *         {@link SocketUtils} class, never null
	 */
	public static SocketFactory getAutoSelectSocketFactory() {
		return autoSelectSocketFactory;
	}

	/**
	 * Create, configure, put into use, and return a new instance of
	 * {@link ServerSocket} that is appropriately setup.
	 * 
	 * @param ifName
	 *            the address to listen on, null to listen on all available
	 *            network adapters
	 * @param port
	 *            the port to bind the socket to
	 * @param isSSL
	 *            true if the socket should be created from the managed
	 *            SSL context, false if the socket should be
	 *            created from {@link PlainSocketFactory}
	 * @return a configured {@link ServerSocket} instance, never null
	 * @throws IOException
	 *             if any error occurs
	 */
	public static ServerSocket openAndBindServerSocket(String ifName, final int port, final boolean isSSL) throws IOException {
		// Whether tunnelling is used follows Tunnel.FORCE_TUNNELING.
		return openAndBindServerSocket(ifName, port, isSSL, Tunnel.FORCE_TUNNELING);
	}

	/**
	 * Create, configure, put into use, and return a new instance of
	 * {@link ServerSocket} that is appropriately setup.
	 * 
	 * @param ifName
	 *            the address to listen on, null to listen on all available
	 *            network adapters
	 * @param port
	 *            the port to bind the socket to
	 * @param isSSL
	 *            true if the socket should be created from the managed
	 *            SSL context, false if the socket should be
	 *            created from {@link PlainSocketFactory}
	 * @param isTunnelled
	 *            true if the socket should be managed within a {@link Tunnel}
	 *            instance, false otherwise (so the isSSL argument
	 *            becomes relevant)
	 * @return a configured {@link ServerSocket} instance, never null
	 * @throws IOException
	 *             if any error occurs
	 */
	public static ServerSocket openAndBindServerSocket(String ifName, final int port, final boolean isSSL, final boolean isTunnelled) throws IOException {
		// Tunnelling takes precedence, and isSSL is ignored when isTunnelled is true.
		if (isTunnelled) {
			return tunnelSocketFactory.openAndBindServerSocket(ifName, port);
		} else if (isSSL) {
			// sslSocketFactory stays null when the SSL environment could not be created in the
			// static initializer.
			if (sslSocketFactory == null) {
				throw new IOException("SSL environment is not available");
			}
			return sslSocketFactory.openAndBindServerSocket(ifName, port);
		} else {
			return plainSocketFactory.openAndBindServerSocket(ifName, port);
		}
	}

	/**
	 * Wrap the specified socket into an SSL socket of the managed SSL
	 * environment; returns the socket unchanged if no SSL environment is
	 * available.
	 */
	public static Socket createSSLSocketFromNormalSocket(final Socket socket, final String host, final int port) throws IOException {
		// Without an SSL environment, the plain socket is returned as it is.
		if (getSslEnvironment() != null) {
			javax.net.ssl.SSLSocketFactory factory = getSslEnvironment().getSslContext().getSocketFactory();
			// autoClose=true: closing the SSL socket also closes the wrapped socket.
			return factory.createSocket(socket, host, port, true);
		} else {
			return socket;
		}
	}

	/**
	 * Open a new socket, connect it to the specified host and return it.
	 * 
	 * @param host
	 *            the host to connect to, never null
	 * @param port
	 *            the port to connect to
	 * @return the connected socket, never null
	 * @throws IOException
	 *             if any error occurs
	 */
	public static Socket openAndConnectSocket(final String host, final int port) throws IOException {
		// A default ConnectionConfig is built from the same host and port.
		return openAndConnectSocket(host, port, new ConnectionConfig(host, port));
	}

	/**
	 * Open a new socket, connect it to the specified host (using the specified
	 * connection parameters) and return it.
	 * 
	 * @param host
	 *            the host to connect to, never null
	 * @param port
	 *            the port to connect to
	 * @param connectionConfig
	 *            a special configuration for this connection, never null
	 * @return the connected socket, never null
	 * @throws IOException
	 *             if any error occurs
	 */
	public static Socket openAndConnectSocket(final String host, final int port, final ConnectionConfig connectionConfig) throws IOException {
		// Tunnelled sockets bypass the socket factories, so configureSocket is applied here
		// explicitly.
		if (connectionConfig.isTunnelled()) {
			Socket socket;
			if (connectionConfig.isUseProxy()) {
				socket = Tunnel.openAndConnectSocket(host, port, connectionConfig.getTunnelPort(), connectionConfig.getProxyHost(),
						connectionConfig.getProxyPort());
			} else {
				// No proxy is passed as a null host with port 0.
				socket = Tunnel.openAndConnectSocket(host, port, connectionConfig.getTunnelPort(), null, 0);
			}
			configureSocket(socket);
			return socket;
		} else {
			// The connect timeout is fixed at 5000 ms for non-tunnelled connections.
			return autoSelectSocketFactory.openAndConnectSocket(host, port, 5000);
		}
	}

	/**
	 * Configure the specified {@link Socket} instance with the standard
	 * settings used for Dynatrace centric TCP communication.
	 * 
	 * @param socket
	 *            the {@link Socket} instance to configure, never null
	 * @throws SocketException
	 *             if setting any property fails
	 */
	public static void configureSocket(final Socket socket) throws SocketException {
		// TCP_NODELAY turns off Nagle's algorithm, so small messages are sent without waiting to
		// be coalesced.
		socket.setTcpNoDelay(true);
		socket.setKeepAlive(true);
		socket.setReuseAddress(true);
		socket.setSoTimeout(300000); //read and write blocking for 5 minutes
	}

	/**
	 * Configure the specified {@link ServerSocket} instance with the standard
	 * settings used for Dynatrace centric TCP communication.
	 * 
	 * @param serverSocket
	 *            the {@link ServerSocket} instance to configure, never null
	 * @throws SocketException
	 *             if setting any property fails
	 */
	public static void configureServerSocket(final ServerSocket serverSocket) throws SocketException {
		serverSocket.setReuseAddress(true);
		// accept() throws SocketTimeoutException after 300000 ms (5 minutes) without a connection.
		serverSocket.setSoTimeout(300000);
	}

	/**
	 * Conditionally close the specified socket instance.
	 * 
	 * @param socket
	 *            the socket to close, null is allowed (the method has no
	 *            effect, then)
	 * @throws IOException
	 *             if any error occurs while closing the socket
	 */
	public static void closeSocket(final Socket socket) throws IOException {
		if (socket != null && !socket.isClosed()) {
			socket.close();
			// After close, the state is checked again, and a socket that still reports open
			// becomes an IOException.
			if (!socket.isClosed()) {
				throw new IOException("socket still open");
			}
		}
	}

	/**
	 * Conditionally close the specified server socket instance.
	 * 
	 * @param serverSocket
	 *            the server socket to close, null is allowed (the method has no
	 *            effect, then)
	 * @throws IOException
	 *             if any error occurs while closing the server socket
	 */
	public static void closeServerSocket(final ServerSocket serverSocket) throws IOException {
		// Null is logged at WARNING and an already-closed socket at FINE; neither case throws.
		if (serverSocket == null) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "unable to close server socket - socket was null");
			}
			return;
		}
		if(serverSocket.isClosed()) {
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "unable to close server socket - socket already closed");
			}
			return;
		}
		serverSocket.close();
		if (!serverSocket.isClosed()) {
			throw new IOException("server socket still open");
		}
	}

	/**
	 * Check if the socket is healthy - that is: if it is connected, if the
	 * outputstream (and the inputstream) are not shutdown and if the socket is
	 * not closed.
	 * 
	 * @param socket
	 * 			the socket to check, never null
	 * @return true if the socket is connected or bound and its output and input streams are
	 * 	not shut down and if the socket is not closed
	 */
	public static boolean isHealthy(final Socket socket) {
		// A bound but unconnected socket also counts as healthy.
		return (socket.isConnected() || socket.isBound()) && !socket.isInputShutdown() && !socket.isOutputShutdown()
				&& !socket.isClosed();
	}
	
	/**
	 * @return true if a server socket can be bound to the port on all local interfaces
	 */
	public static boolean isPortAvailable(final int port) {
		try (ServerSocket serverSocket = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Tries startPort and up to maxRetries ports above it.
	 * 
	 * @return the first available port, absent if none is
	 */
	public static Optional<Integer> findFreePort(final int startPort, final int maxRetries) {
		for (int port = startPort; port <= startPort + maxRetries && port <= 65535; port++) {
			if (isPortAvailable(port)) {
				return Optional.of(Integer.valueOf(port));
			}
		}
		return Optional.absent();
	}

	public static void checkSocketInputStreamIsEmpty(Socket socket) throws SocketException {
		// The old timeout is restored in finally, so the caller's timeout survives the probe.
		final int oldSoTimeout = socket.getSoTimeout();
		try{
			socket.setSoTimeout(500);
			// Any value that read returns ends in IllegalStateException, including -1 at end of
			// stream. Only an IOException, such as the timeout after 500 ms, counts as an empty
			// stream.
			int b = socket.getInputStream().read();
			throw new IllegalStateException("found illegal byte on socket: " + b);
		}catch(IOException timeout) {
			// be happy to get an socket timeout exception, because that proofs us, that the 
			// input stream is empty ...
		}finally {
			socket.setSoTimeout(oldSoTimeout);
		}		
	}
}
