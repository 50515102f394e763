package com.dynatrace.diagnostics.communication.tcp.socket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

/**
 * Creates SSL server and client sockets from the single SSLContext given at construction. Client
 * sockets are refused when the force setting is PLAIN.
 */
public class SSLSocketFactory extends AbstractSocketFactory {

	/** Logger instance for this class. */
	private static final Logger logger = Logger.getLogger(SSLSocketFactory.class.getName());

	/**
	 * The {@link javax.net.ssl.SSLContext} instance that is managed by this
	 * factory.
	 */
	private final SSLContext sslContext;

	/**
	 * Create a new {@link SSLSocketFactory} instance managing the specified
	 * {@link javax.net.ssl.SSLContext} instance.
	 * 
	 * @param sslContext
	 *            the {@link javax.net.ssl.SSLContext} instance managed over the 
	 *            handler, never null
	 * @throws IllegalArgumentException
	 *             if sslContext is null
	 */
	public SSLSocketFactory(final SSLContext sslContext) {
		super();
		// Rejecting null here means sslContext is always set once the object exists.
		if (sslContext == null) {
			throw new IllegalArgumentException("sslContext must not be null");
		}
		this.sslContext = sslContext;
	}

	/**
	 * Parts of a cipher suite name that mark it unsafe: no encryption, no authentication, export
	 * strength, DES, RC4 or MD5.
	 */
	private static final String[] UNSAFE_CIPHER_MARKS = { "_NULL_", "_anon_", "_EXPORT", "_DES_", "_DES40_", "_RC4_", "_MD5" };

	/**
	 * @return the cipher suites the JVM supports that are unsafe
	 */
	public static List<String> getExcludedCiphers() {
		List<String> excluded = new ArrayList<String>();
		try {
			for (String cipherSuite : SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites()) {
				for (String mark : UNSAFE_CIPHER_MARKS) {
					if (cipherSuite.contains(mark)) {
						excluded.add(cipherSuite);
						break;
					}
				}
			}
		} catch (NoSuchAlgorithmException e) {
			logger.log(Level.WARNING, "no default ssl context - no cipher suites to exclude", e); //$NON-NLS-1$
		}
		return excluded;
	}

	@Override
	public ServerSocket openAndBindServerSocket(final String listenAddress, final int port) throws IOException {
		// The address is resolved before the in-use check, so the check and the bind use the same
		// address.
		InetSocketAddress addressToBind = createInetSocketAddress(listenAddress, port);
		// check if the socket is in use anyway
		if (isSocketInUse(addressToBind)) {
			// already in use! either no permission to bind socket or is really in use
			logger.severe("address already in use:" + addressToBind.getHostName() + ":" + addressToBind.getPort()); //$NON-NLS-1$ //$NON-NLS-2$

			throw new IOException("address already in use:" + addressToBind.getHostName() + ":" + addressToBind.getPort()); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			// everything is fine, let's create a valid server socket and bind it to the address
			SSLContext context = sslContext;
			if (context == null) {
				throw new SSLException("ssl context must not be null"); //$NON-NLS-1$
			}
			ServerSocketFactory factory = context.getServerSocketFactory();
			if (logger.isLoggable(Level.INFO)) {
				// A null listen address is logged as empty, e.g. "creating ssl server-socket on
				// :443".
				String adrString = ""; //$NON-NLS-1$
				if (listenAddress != null) {
					adrString = listenAddress;
				}
				logger.info("creating ssl server-socket on "+adrString+":"+port);  //$NON-NLS-1$//$NON-NLS-2$

			}
			// The socket is created unbound so that configureServerSocket can set SO_REUSEADDR
			// before bind; Java leaves that option's effect undefined when it is set after
			// binding.
			ServerSocket serverSocket = factory.createServerSocket();
			configureServerSocket(serverSocket);
			// If the specific address cannot be bound, binding falls back to the wildcard address
			// on the same port. A second failure propagates to the caller. UnknownHostException is
			// a subclass of IOException, so its catch must come first.
			try {
				serverSocket.bind(addressToBind);
			} catch (UnknownHostException uhe) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "unknown host["+addressToBind.getAddress().getHostAddress()+"] - binding to default/all available network adapters", uhe); //$NON-NLS-1$//$NON-NLS-2$

				}
				// new InetSocketAddress(port) is the wildcard address, i.e. all local interfaces.
				addressToBind = new InetSocketAddress(port);
				bindOrClose(serverSocket, addressToBind);
			} catch (IOException ioe) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "unable to bind to specific address["+addressToBind.getAddress().getHostAddress()+"] - binding to default/all available network adapters", ioe); //$NON-NLS-1$//$NON-NLS-2$

				}
				addressToBind = new InetSocketAddress(port);
				bindOrClose(serverSocket, addressToBind);
			}
			if (serverSocket.isBound()) {
				return serverSocket;
			} else {
				throw new IOException("serversocket not bound"); //$NON-NLS-1$
			}
		}
	}

	@Override
	public Socket openAndConnectSocket(final String host, final int port, final int timeoutInMs) throws IOException {
		// Only PLAIN is refused. NOTHING, SSL and a null force all go on to create an SSL socket.
		if ((getForce() != null) && (getForce() == Force.PLAIN)) {
			throw new IOException("unable to create plain socket"); //$NON-NLS-1$
		} else {
			SSLSocketCreator socketCreator = new SSLSocketCreator(sslContext, timeoutInMs);
			Socket socket = socketCreator.createConfigureAndConnectSocket(new InetSocketAddress(host, port));
			// A null or unconnected result is turned into an IOException, so callers never receive
			// an unusable socket.
			if ((socket != null) && socket.isConnected()) {
				return socket;
			} else {
				StringBuilder msg = new StringBuilder();
				msg.append("unable to connect to "); //$NON-NLS-1$
				msg.append(host);
				msg.append(':');
				msg.append(port);
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, msg.toString());
				}
				throw new IOException(msg.toString());
			}
		}
	}

}
