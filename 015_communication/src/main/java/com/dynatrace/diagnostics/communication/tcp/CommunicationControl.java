/*
 * Builds the communication stack from a CommunicationSetup. It uses one executor service and one
 * timer, a socket handler wrapped as the inbound connection admin, and a connection pool as the
 * outbound admin. A DefaultConnectionManager gets either a passive connector with server socket
 * handlers or an active HTTP connector. createSessionManager wraps that manager in a
 * DefaultSessionManager with a session checker, all unstarted. startSessionManager starts the
 * connection manager before the session manager, and shutdownConnectors stops and detaches the
 * connectors.
 */
package com.dynatrace.diagnostics.communication.tcp;

import com.dynatrace.diagnostics.communication.http.Tunnel;
import com.dynatrace.diagnostics.communication.tcp.connection.ActiveConnector;
import com.dynatrace.diagnostics.communication.tcp.connection.ActiveHttpConnector;
import com.dynatrace.diagnostics.communication.tcp.connection.Connection;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionAdmin;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionFactory;
import com.dynatrace.diagnostics.communication.tcp.connection.ConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.connection.DefaultConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.connection.DefaultSocketListener;
import com.dynatrace.diagnostics.communication.tcp.connection.DelegatingConnectionFactory;
import com.dynatrace.diagnostics.communication.tcp.connection.FastConnectionPool;
import com.dynatrace.diagnostics.communication.tcp.connection.ManagedConnectionManager;
import com.dynatrace.diagnostics.communication.tcp.connection.PassiveConnector;
import com.dynatrace.diagnostics.communication.tcp.connection.RequestHeader;
import com.dynatrace.diagnostics.communication.tcp.connection.SocketHandlerAdapter;
import com.dynatrace.diagnostics.communication.tcp.core.Mode;
import com.dynatrace.diagnostics.communication.tcp.session.CommunicationTimer;
import com.dynatrace.diagnostics.communication.tcp.session.DefaultCommunicationTimer;
import com.dynatrace.diagnostics.communication.tcp.session.DefaultSessionManager;
import com.dynatrace.diagnostics.communication.tcp.session.SessionChecker;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.communication.tcp.socket.DefaultServerSocketHandler;
import com.dynatrace.diagnostics.communication.tcp.socket.DefaultSocketHandler;
import com.dynatrace.diagnostics.communication.tcp.socket.SSLConfiguration;
import com.dynatrace.diagnostics.communication.tcp.socket.ServerSocketHandler;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates, starts and shuts down the session and connection managers of the
 * communication layer.
 */
public class CommunicationControl {
	private static final Logger logger = Logger.getLogger(CommunicationControl.class.getName());
	/**
	 * Same name as the logger above, so both fields resolve to one logger; the tunnel-port warning
	 * goes through this field.
	 */
	private static final Logger log = Logger.getLogger(CommunicationControl.class.getName());

	/**
	 * Returns a new, unstarted SessionManager for communication via connections or
	 * sessions
	 * 
	 * @param communicationSetup the information for creating the communication subsystem
	 * @return a new and unstarted SessionManager
	 */
	public static SessionManager createSessionManager(final CommunicationSetup communicationSetup) {
		if (communicationSetup == null) {
			throw new IllegalArgumentException("communicationFactorySetup must not be null");
		}

		// The keystore path and password are stored in SSLConfiguration before the connection
		// manager and its server socket handlers are created.
		initializeSSLEnvironment(communicationSetup);

		ConnectionManager connectionManager = createConnectionManager(communicationSetup);
		// The session manager sits on top of the connection manager and exposes it through
		// getConnectionManager, which the start and shutdown methods below rely on.
		DefaultSessionManager sessionManager = new DefaultSessionManager(connectionManager);

		// The checker takes the session manager itself, so it can only be attached once the
		// manager exists.
		sessionManager.setSessionChecker(new SessionChecker(sessionManager));
		return sessionManager;
	}
	
	/**
	 * The path and password are stored even when the file is missing; a missing file only logs a
	 * warning and does not stop creation.
	 */
	private static void initializeSSLEnvironment(final CommunicationSetup communicationSetup) {
		SSLConfiguration.setSslKeystorePass(communicationSetup.getSslKeystorePass());
		SSLConfiguration.setSslKeystore(communicationSetup.getSslKeystoreFile());
				
		// new File throws NullPointerException if the setup returns a null keystore path.
		File sslKeystoreFile = new File(communicationSetup.getSslKeystoreFile());
		if (!sslKeystoreFile.exists()) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "ssl keystore file '" + communicationSetup.getSslKeystoreFile() + "' does not exist");
			}
		}
	}

	/**
	 * Starts the connection manager of the given {@link SessionManager} and
	 * then the SessionManager itself.
	 * 
	 * @param sessionManager the manager to start
	 */
	public static void startSessionManager(final SessionManager sessionManager) {
		if (sessionManager == null) {
			throw new IllegalArgumentException("sessionManager must not be null");
		}
		// Order matters here: the connection manager is started first, then the session manager
		// built on it.
		startConnectionManager(sessionManager.getConnectionManager());
		sessionManager.start();
	}

	/**
	 * Closes the given {@link SessionManager}, if it is not null.
	 * 
	 * @param sessionManager the manager to shutdown
	 */
	public static void shutdownSessionManager(final SessionManager sessionManager) throws IOException {
		// A null manager is ignored, so callers need no null check before shutdown.
		if (sessionManager != null) {
			sessionManager.close();
		}
	}

	/**
	 * Returns an unstarted {@link ConnectionManager} for communication via
	 * connections.
	 * <p>
	 * Either a Passive- or an ActiveConnector will be configured according to the
	 * {@link CommunicationSetup}
	 * 
	 * @param communicationSetup
	 *            the setup used to create the connection manager
	 * @return a new and unstarted ConnectionManager
	 */
	public static ConnectionManager createConnectionManager(final CommunicationSetup communicationSetup) {
		       
	    // One executor service, named after the setup, is shared by the socket handler and the
	    // connection manager.
	    ExecutorService executorService = ExecutorServiceFactory.createExecutorService(
	        communicationSetup.getName(), communicationSetup.getName());

	    // The timer thread name is prefixed with the setup name; a setup named "Server" gives
	    // "Server-CommunicationTimer (connection checkers, session checkers)".
	    CommunicationTimer communicationTimer =
	        new DefaultCommunicationTimer(communicationSetup.getName() + '-' + CommunicationConfiguration.COMMUNICATION_TIMER_THREAD_NAME);

		// create a socket handler which backs the inbound ConnectionAdmin
		final DefaultSocketHandler<Connection, RequestHeader> defaultSocketHandler =
			new DefaultSocketHandler<Connection, RequestHeader>(
					executorService,
					communicationSetup.getSocketHeaderReaderWriter(),
					communicationSetup.getName());
		
		// The same listener instance is also handed to the connection manager below, so it is
		// shared between the handler and the manager.
		final DefaultSocketListener socketListener = new DefaultSocketListener();
		defaultSocketHandler.setSocketListener(socketListener);
		
		// Inbound connections come through this adapter over the socket handler, while outbound
		// ones come from the pool created next.
		final ConnectionAdmin inboundConnectionAdmin = new SocketHandlerAdapter(defaultSocketHandler);

		// the outboundConnectionAdmin=ConnectionPool is independent from 
		// a socket handler
		final ConnectionAdmin outboundConnectionAdmin = new FastConnectionPool();
		
		final DefaultConnectionManager connectionManager = new DefaultConnectionManager(
				communicationSetup.getEndpointId(),
				outboundConnectionAdmin,
				inboundConnectionAdmin,
				executorService,
				socketListener,
				communicationTimer);
		
		// what ever happens: we need a ConnectionFactory ...
		ConnectionFactory connectionFactory = new DelegatingConnectionFactory(
				outboundConnectionAdmin,
				inboundConnectionAdmin			
				);
		
		// ... and a Connector to establish connections
		if (communicationSetup.getMode() == Mode.Passive) {
			// Only Mode.Passive selects passive mode; any other mode, including null, falls
			// through to the active configuration.
			configureForPassiveMode(communicationSetup, connectionManager, connectionFactory, executorService);			
		} else {
			configureForActiveMode(communicationSetup, connectionManager, connectionFactory);
		}
				
		// No connector or manager has been started at this point; startConnectionManager or
		// startSessionManager does that.
		return connectionManager;
	}

	/**
	 * Starts the given {@link ConnectionManager}.
	 * 
	 * @param connectionManager the manager to start
	 */
	public static void startConnectionManager(final ConnectionManager connectionManager) {

		if (connectionManager == null) {
			throw new IllegalArgumentException("connectionManager must not be null");
		}
		connectionManager.start();
	}

	private static void configureForActiveMode(
			final CommunicationSetup communicationSetup,
			final DefaultConnectionManager connectionManager,
			final ConnectionFactory connectionFactory) {
		
		// Active mode always uses the HTTP connector, with the handshaker taken from the setup.
		ActiveConnector activeConnector = new ActiveHttpConnector(
				connectionManager,
				connectionFactory,
				communicationSetup.getConnectionHandshaker());
		connectionManager.setActiveConnector(activeConnector);
	}

	private static void configureForPassiveMode(
			final CommunicationSetup communicationSetup,
			final DefaultConnectionManager connectionManager,
			final ConnectionFactory connectionFactory,
			final ExecutorService executorService) {
			
		// Holds up to three handlers, one per enabled connector; 2 is only the initial capacity,
		// and if no connector is enabled the passive connector gets an empty list.
		final List<ServerSocketHandler> serverSocketHandlers = new ArrayList<ServerSocketHandler>(2);
		
		if (communicationSetup.isPlainConnectorEnabled()) {
			// The flag pairs differ by connector kind: plain uses (false, false), SSL (true,
			// false) and tunnel (false, true).
			serverSocketHandlers.add(new DefaultServerSocketHandler(false, false, communicationSetup));
		}
		
		if (communicationSetup.isSslConnectorEnabled()) {
			serverSocketHandlers.add(new DefaultServerSocketHandler(true, false, communicationSetup));
		}
		
		if (communicationSetup.isTunnelConnectorEnabled()) {
			try {
				// A failure to set the tunnel port is only logged; the tunnel handler is still
				// added afterwards.
				Tunnel.setTunnelListenPort(communicationSetup.getTunnelPort());
			} catch (IOException e) {
				if (log.isLoggable(Level.WARNING)) {
					log.log(Level.WARNING, "Unable to ensure tunnel listen port " + communicationSetup.getTunnelPort(), e);
				}
			}

			serverSocketHandlers.add(new DefaultServerSocketHandler(false, true, communicationSetup));
		}
		
		PassiveConnector passiveConnector = new PassiveConnector(connectionManager, connectionFactory, 
				communicationSetup, serverSocketHandlers);
		connectionManager.setPassiveConnector(passiveConnector);
	}
	
	/**
	 * shuts down all active and passive connectors for a given {@link SessionManager}. 
	 * 
	 * @param sessionManager the manager to shutdown
	 */
	public static void shutdownConnectors(final SessionManager sessionManager) {
		if (sessionManager != null) {
			// The cast requires the connection manager to be a ManagedConnectionManager; any other
			// type throws ClassCastException.
			ManagedConnectionManager connectionManager = (ManagedConnectionManager) sessionManager.getConnectionManager();
			if (connectionManager.hasPassiveConnector()) {
				// Each connector is stopped and then cleared on the manager; the session manager
				// itself is not closed here.
				connectionManager.getPassiveConnector().stop();
				connectionManager.setPassiveConnector(null);
			}
			if (connectionManager.hasActiveConnector()) {
				connectionManager.getActiveConnector().stop();
				connectionManager.setActiveConnector(null);
			}
		}
	}
}
