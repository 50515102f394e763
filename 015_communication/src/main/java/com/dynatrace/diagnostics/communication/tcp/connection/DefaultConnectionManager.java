/*
 * Keeps TCP connections for one endpoint in two pools, outbound and inbound, and hands out
 * outbound connections by key after checking that they are healthy. Connections reported by an
 * active or passive connector go to the pool that matches their direction, and registered
 * ConnectionManagerListeners are told about them. One internal listener watches both pools: it
 * passes release and close events on and, when an actively created connection closes without
 * intent, asks a ConnectionEstablisher to rebuild it. start schedules the checker and starts the
 * connectors, while close sets the closing flag first so that connections closed during shutdown
 * are not rebuilt.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisher;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherFactory;
import com.dynatrace.diagnostics.communication.tcp.connection.establisher.ConnectionEstablisherJob;
import com.dynatrace.diagnostics.communication.tcp.core.Checker;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.core.ConnectionManagerListener;
import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.communication.tcp.session.CommunicationTimer;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultConnectionManager implements
		TestableConnectionManager, ConnectorListener {

	
	private static final Logger logger = Logger
			.getLogger(DefaultConnectionManager.class.getName());
	
	private final UUID endpointId;
	
	private ActiveConnector activeConnector;
	private PassiveConnector passiveConnector;
	private ConnectionAdmin outboundConnectionAdmin;
	private ConnectionAdmin inboundConnectionAdmin;
	
	private DefaultSocketListener defaultSocketListener;

	private ExecutorService executorService;

	/**
	 * Built in the constructor over the outbound pool with the value 45*1000L, and it can be
	 * replaced through setConnectionChecker.
	 */
	private Checker connectionChecker;

	private final CommunicationTimer communicationTimer;
	
	/**
	 * Reused aggregate that getIoStats() overwrites on every call, so all callers share this one
	 * instance.
	 */
	private final IoStatsImpl ioStats = new IoStatsImpl();
	
	/**
	 * Guarded by locking on the collection itself; notifications iterate over a shallow copy, so a
	 * listener may add or remove listeners while it is being notified.
	 */
	private final Collection<ConnectionManagerListener> connectionManagerListeners = new ArrayList<ConnectionManagerListener>();

	/**
	 * When false, closed connections are never re-established, whatever their origin.
	 */
	private boolean recreateBrokenConnections = true;

	/**
	 * closing is set at the start of close() and closed at its end; both are volatile so pool
	 * threads see them, and either one stops reconnection.
	 */
	private volatile boolean closing;
	private volatile boolean closed;
	
	public DefaultConnectionManager(UUID endpointId, ConnectionAdmin outboundConnectionAdmin, ConnectionAdmin inboundConnectionAdmin, ExecutorService executorService, DefaultSocketListener defaultSocketListener, CommunicationTimer communicationTimer) {
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "initializing connectionmanager with endpointid["+endpointId+"]...");
		}
		
		this.endpointId = endpointId;
		this.outboundConnectionAdmin = outboundConnectionAdmin;
		this.inboundConnectionAdmin = inboundConnectionAdmin;
		this.executorService = executorService;
		this.defaultSocketListener = defaultSocketListener;
		// A single listener instance serves both pools, so inbound and outbound events run through
		// the same handling.
		final ConnectionAdminListener connectionAdminListener = new InternalConnectionAdminListener();
		this.outboundConnectionAdmin.addConnectionAdminListener(connectionAdminListener);
		this.inboundConnectionAdmin.addConnectionAdminListener(connectionAdminListener);
		connectionChecker = new DefaultConnectionChecker(outboundConnectionAdmin, 45*1000L);
		this.communicationTimer = communicationTimer;
	}

	public Checker getConnectionChecker() {
		return connectionChecker;
	}

	/**
	 * Asks the factory for an establisher on every call; with no active connector set, the result
	 * is null and no reconnection can happen.
	 */
	public ConnectionEstablisher getConnectionEstablisher() {
		if (activeConnector != null) {
			return ConnectionEstablisherFactory.createConnectionEstablisher(activeConnector);
		} else {
			return null;
		}
	}

	/**
	 * The copy is taken under the lock so callers can iterate without holding it.
	 */
	public Collection<ConnectionManagerListener> getConnectionManagerListenersShallowCopy() {
		synchronized (connectionManagerListeners) {
			return new ArrayList<ConnectionManagerListener>(connectionManagerListeners);	
		}
	}

	public void setConnectionChecker(Checker connectionChecker) {
		this.connectionChecker = connectionChecker;
	}

	/**
	 * Registers this manager as the connector's listener so that connectionEstablished is called;
	 * passing null only clears the field.
	 */
	public void setActiveConnector(ActiveConnector activeConnector) {
		this.activeConnector = activeConnector;
		if (activeConnector != null) {
			activeConnector.setConnectionListener(this);
		}
	}

	public void setPassiveConnector(PassiveConnector passiveConnector) {
		this.passiveConnector = passiveConnector;
		if (passiveConnector != null) {
			passiveConnector.setConnectionListener(this);
		}
	}
	
	@Override
	public IoStats getIoStats(Object key) {
		// Unlike getIoStats(), this fills a fresh object per call, with both pools adding their
		// figures for the given key.
		IoStatsImpl ioStats = new IoStatsImpl();
		outboundConnectionAdmin.addIoStats(ioStats, key);
		inboundConnectionAdmin.addIoStats(ioStats, key);
		return ioStats;
	}
	
	public UUID getEndpointId() {
		return endpointId;
	}

	public ActiveConnector getActiveConnector() {
		return activeConnector;
	}
	
	public PassiveConnector getPassiveConnector() {
		return passiveConnector;
	}

	public CommunicationTimer getCommunicationTimer() {
		return communicationTimer;
	}

	public ConnectionAdmin getOutboundConnectionAdmin() {
		return outboundConnectionAdmin;
	}
	
	public ConnectionAdmin getInboundConnectionAdmin() {
		return inboundConnectionAdmin;
	}

	public void setRecreateBrokenConnections(boolean recreateBrokenConnections) {
		this.recreateBrokenConnections = recreateBrokenConnections;
	}
	
	public void addConnectionManagerListener(ConnectionManagerListener connectionManagerListener) {
		synchronized (connectionManagerListeners) {
			connectionManagerListeners.add(connectionManagerListener);
			// The socket listener is updated inside the same lock, so both registrations stay in
			// step.
			defaultSocketListener.addConnectionListener(connectionManagerListener);
		}
	}
	
	public void removeConnectionManagerListener(ConnectionManagerListener connectionManagerListener) {
		synchronized (connectionManagerListeners) {
			connectionManagerListeners.remove(connectionManagerListener);
			defaultSocketListener.removeConnectionListener(connectionManagerListener);
		}
	}
	
	/**
	 * Fetches again until the pool returns null or a healthy ManagedConnection; each fetch waits
	 * up to the full fetchTimeout, so the total wait can be longer. Example: the first fetch
	 * yields an unhealthy connection, which is closed, and the second yields a healthy one, which
	 * is returned.
	 */
	public Connection getOutboundConnection(UUID connectionKey, Priority priority, Cancelable cancelable, long fetchTimeout) {
		Connection connection = null;
		
		// try to find a valid connection; a null result ends the search
		for (boolean fetch = true; fetch; ) {
			connection = outboundConnectionAdmin.fetch(connectionKey, priority, cancelable, fetchTimeout);
			if (connection == null || (connection instanceof ManagedConnection && ((ManagedConnection)connection).isHealthy())) {
				fetch = false;
			} else {
				// if connection is not healthy anymore, close it
				if (connection instanceof ManagedConnection) {
					((ManagedConnection)connection).close(false, false, true, "fetched connection is not healthy or noot an instance of ManagedConnection", null);
				}
				// A non-null connection that is not a ManagedConnection also leads here and is
				// fetched past without being closed.
				fetch = true;
			}
		}
		
		return connection;
	}
	
	public Connection getInboundConnection(UUID connectionKey) {
		// Inbound connections are fetched at low priority, with no cancel handle and a timeout of
		// -1.
		return inboundConnectionAdmin.fetch(connectionKey, Priority.Low, null, -1L);
	}
	
	public int getNrOfConnections() {
		return inboundConnectionAdmin.getNrOfConnections() + outboundConnectionAdmin.getNrOfConnections();
	}

	public Connection createOutboundConnection(ConnectionConfig connectionConfig, UUID connectionKey) throws IOException {
		return createOutboundConnection(connectionConfig, connectionKey, Priority.Low, Durability.Static);
	}
	
	/**
	 * Returns null when no active connector is set, instead of throwing.
	 */
	private Connection createOutboundConnection(ConnectionConfig connectionConfig, UUID connectionKey, Priority priority, Durability durability) throws IOException {
		Connection connection = null;
		
		if (hasActiveConnector()) {
			connection = activeConnector.connect(connectionConfig, connectionKey, Direction.Outbound, priority, durability, true);
		}
		
		return connection;
	}
	
	public Connection createConnection(ConnectionConfig connectionConfig, UUID connectionKey, Direction direction, Priority priority, Durability durability) throws IOException {
		Connection connection = null;
		
		if (hasActiveConnector()) {
			connection = activeConnector.connect(connectionConfig, connectionKey, direction, priority, durability, true);
		}
		
		return connection;
	}
	
	/**
	 * Uses low priority and static durability.
	 */
	public ConnectionCreationInformation establishConnection(ConnectionConfig connectionConfig, UUID connectionKey, Direction direction) throws IOException {
		return establishConnection(connectionConfig, connectionKey, direction, Priority.Low, Durability.Static);
	}
	
	private ConnectionCreationInformation establishConnection(ConnectionConfig connectionConfig, UUID connectionKey, Direction direction, Priority priority, Durability durability) throws IOException {
		ConnectionCreationInformation connectionCreationInformation = null;
		
		if (hasActiveConnector()) {
			Connection connection = activeConnector.connect(connectionConfig, connectionKey, direction, priority, durability, true);
			// Ownership by the current thread acts as a fetch, so release() can return the new
			// connection to its pool; only its creation information is kept.
			if (connection != null) {
				// simulate an fetch
				((ManagedConnection)connection).setOwner(Thread.currentThread(), false);
				connectionCreationInformation = connection.getConnectionCreationInformation();
				connection.release();
			}
		}
		
		return connectionCreationInformation;
	}
	
	public Connection getOutboundConnection(UUID connectionKey) {
		return getOutboundConnection(connectionKey, Priority.Low, null, 10 * 1000L);
	}
	
	/**
	 * Inbound connections are built before outbound ones; null results (no active connector) are
	 * skipped, and the HashSet merges equal entries. Example: 2 inbound and 1 outbound give at
	 * most 3 entries.
	 */
	public Collection<ConnectionCreationInformation> establishConnections(ConnectionConfig connectionConfig, UUID connectionKey, int nrOfInboundConnections, int nrOfOutboundConnections) throws IOException {
		Collection<ConnectionCreationInformation> connectionCreationInformations = new HashSet<ConnectionCreationInformation>();
		
		for (int i = 0; i < nrOfInboundConnections; i++) {
			ConnectionCreationInformation connectionCreationInformation = establishConnection(connectionConfig, connectionKey, Direction.Inbound);
			if (connectionCreationInformation != null) {
				connectionCreationInformations.add(connectionCreationInformation);
			}
		}

		for (int i = 0; i < nrOfOutboundConnections; i++) {
			ConnectionCreationInformation connectionCreationInformation = establishConnection(connectionConfig, connectionKey, Direction.Outbound);
			if (connectionCreationInformation != null) {
				connectionCreationInformations.add(connectionCreationInformation);
			}
		}		
		
		return connectionCreationInformations;
	}

	/**
	 * Inbound is counted as a whole, while outbound is split into idle and fetched connections.
	 */
	public ConnectionManagerStatistics getConnectionManagerStatistics() {
		return new ConnectionManagerStatistics(
				inboundConnectionAdmin.getNrOfConnections(),
				outboundConnectionAdmin.getNrOfIdleConnections(),
				outboundConnectionAdmin.getNrOfFetchedConnections());
	}
	
	/**
	 * Outbound connections go to the outbound pool and, if fetchImmediately, are owned by the
	 * calling thread as after a fetch; inbound ones go to the inbound pool and cannot be fetched
	 * immediately. Listeners are notified after the pool add.
	 */
	private void addConnection(Connection connection, boolean fetchImmediately) throws IOException {
		if (connection == null) {
			throw new IllegalArgumentException("connection must not be null");
		}
		if (connection.getConnectionCreationInformation().isInbound()&& fetchImmediately) {
			throw new IllegalArgumentException("cannot fetch inbound connection");
		}
		
		if (connection.getConnectionCreationInformation().isOutbound()) {
			outboundConnectionAdmin.add(connection, fetchImmediately);
			if (fetchImmediately) {
				// simulate an fetch
				((ManagedConnection)connection).setOwner(Thread.currentThread(), false);
			}
		} else {
			inboundConnectionAdmin.add(connection, fetchImmediately);
		}

		for (ConnectionManagerListener connectionManagerListener : getConnectionManagerListenersShallowCopy()) {
			connectionManagerListener.notifyConnectionCreated(connection);
		}
	}

	@Override
	public void connectionEstablished(Connection connection, Connector connector) throws IOException {
		// Outbound connections are handed to the calling thread as already fetched; inbound ones
		// are added unfetched.
		addConnection(connection, connection.getConnectionCreationInformation().isOutbound());
	}

	public boolean hasActiveConnector() {
		return this.activeConnector != null;
	}
	
	public boolean hasPassiveConnector() {
		return this.passiveConnector != null;
	}

	/**
	 * Order matters: the flag stops reconnection before any connection is closed, the timer tasks
	 * and the establisher stop next, then the connectors, so no new connections arrive while the
	 * pools close. If a step throws, closed stays false but closing stays true.
	 */
	public void close() throws IOException {
		closing = true;
		communicationTimer.shutdownTasksFor(this);
		// close connectionestablisher
		final ConnectionEstablisher connectionEstablisher = getConnectionEstablisher();
		if (connectionEstablisher != null) {
			connectionEstablisher.shutdown();
		}
		// close connector(s)
		if (passiveConnector != null) {
			passiveConnector.close();
		}
		if (activeConnector != null) {
			activeConnector.close();
		}
		// close all connections
		outboundConnectionAdmin.close();
		inboundConnectionAdmin.close();
		
		// close threadpool
		ExecutorServiceFactory.shutdownExecutorService(executorService);
		
		communicationTimer.shutdown();
		
		closed = true;
	}
	
	public void start() {
		// The checker is scheduled before the connectors start.
		communicationTimer.scheduleConnectionChecker(this);
		
		if (activeConnector != null) {
			activeConnector.start();
		}
		if (passiveConnector != null) {
			passiveConnector.start();
		}
	}

	public Collection<ConnectionCreationInformation> getConnectionInfos(Object key) {
		// Infos from both pools are merged into one set, so an entry present in both appears once.
		Collection<ConnectionCreationInformation> connectionInfos = new HashSet<ConnectionCreationInformation>();
		connectionInfos.addAll(outboundConnectionAdmin.getConnectionInfos(key));
		connectionInfos.addAll(inboundConnectionAdmin.getConnectionInfos(key));
		return connectionInfos;
	}

	public IoStats getIoStats() {
		// Each figure is the sum of the outbound and inbound totals, read again on every call.
		ioStats.setBytesRead(outboundConnectionAdmin.getIoStats().getBytesRead() + inboundConnectionAdmin.getIoStats().getBytesRead());
		ioStats.setBytesReadCompressed(outboundConnectionAdmin.getIoStats().getBytesReadCompressed() + inboundConnectionAdmin.getIoStats().getBytesReadCompressed());
		ioStats.setBytesWritten(outboundConnectionAdmin.getIoStats().getBytesWritten() + inboundConnectionAdmin.getIoStats().getBytesWritten());
		ioStats.setBytesWrittenCompressed(outboundConnectionAdmin.getIoStats().getBytesWrittenCompressed() + inboundConnectionAdmin.getIoStats().getBytesWrittenCompressed());
		return ioStats;
	}
	
	
	private class InternalConnectionAdminListener implements ConnectionAdminListener {
		@Override
		public void notifyConnectionAdded(Connection connection) {
			 // Added and fetched events are only checked for null; release and close are passed on
			 // to listeners.
			 failOnConnectionNullness(connection);
		}
		
		@Override
		public void notifyConnectionFetched(Connection connection) {
			failOnConnectionNullness(connection);
		}
		
		@Override
		public void notifyConnectionReleased(Connection connection) {
			failOnConnectionNullness(connection);
			for (ConnectionManagerListener connectionManagerListener : getConnectionManagerListenersShallowCopy()) {
				connectionManagerListener.notifyConnectionReleased(connection);
			}
		}
		
		@Override
		public void notifyConnectionClosed(Connection connection) {
			failOnConnectionNullness(connection);
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("connection "+connection+" has been closed (connectionmanager: active="+hasActiveConnector()+", passive="+hasPassiveConnector()+")...");
			}
			for (ConnectionManagerListener connectionManagerListener : getConnectionManagerListenersShallowCopy()) {
				connectionManagerListener.notifyConnectionClosed(connection);
			}
			// recreate connection (only, if we actively created it)
			if (!closing && !closed && recreateBrokenConnections) {
				if (connection.getConnectionCreationInformation().isActivelyCreated() && ! connection.isClosedDeliberately()) {
					// Outbound connections are rebuilt asynchronously and inbound ones
					// synchronously, through the async flag given to createJob.
					boolean async = connection.getConnectionCreationInformation().isOutbound(); 
					final ConnectionEstablisher connectionEstablisher = getConnectionEstablisher();
					if (connectionEstablisher != null) {
						// The job reuses the closed connection's key, config, direction, priority
						// and durability, so the new connection matches the old one.
						ConnectionEstablisherJob job = connectionEstablisher.createJob(connection.getConnectionCreationInformation().getConnectionKey(), async);
						job.add(
								connection.getConnectionConfig(),
								connection.getConnectionCreationInformation().getConnectionKey(),
								connection.getConnectionCreationInformation().getDirection(),
								connection.getConnectionCreationInformation().getPriority(),
								connection.getConnectionCreationInformation().getDurability());
						connectionEstablisher.execute(job);
					}
				}
			}
		}
		
		/**
		 * Throws IllegalArgumentException for a null connection before any listener is called.
		 */
		private void failOnConnectionNullness(Connection connection) {
			if (connection == null) {
				throw new IllegalArgumentException("connection must not be null");
			}
		}
	}

}
