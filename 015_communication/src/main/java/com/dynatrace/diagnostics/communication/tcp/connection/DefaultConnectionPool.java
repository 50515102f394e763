package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;
import com.dynatrace.diagnostics.util.TimeProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The default connection pool keeps track of a collection of all created connections within this application.
 */
public class DefaultConnectionPool extends AbstractConnectionAdmin {

	private static final Logger logger = Logger.getLogger(DefaultConnectionPool.class.getName());

	/**
	 * Collection of all idle connections.
	 * <ul>
	 * <li>Key of map: connectionKey. Key of connection: connectionId.</li>
	 * <li>Multiple entries may exist for one connectionKey since only the connectionId differs for each connection</li>
	 * </ul>
	 */
	private Map<Object, Map<UUID, Connection>> idle = new HashMap<Object, Map<UUID, Connection>>();

	/**
	 * Collection of all fetched connections.
	 * <ul>
	 * <li>Key of map: connectionKey. Key of connection: connectionId.</li>
	 * <li>Multiple entries may exist for one connectionKey since only the connectionId differs for each connection</li>
	 * </ul>
	 */
	private Map<Object, Map<UUID, Connection>> fetched = new HashMap<Object, Map<UUID, Connection>>();

	/**
	 * Mutex to be used for synchronized statements
	 */
	private final Object mutex = new Object();

	/** listeners of connection admin actions */
	private final Collection<ConnectionAdminListener> connectionAdminListeners = new ArrayList<ConnectionAdminListener>();

	/**
	 * Reused as the result of getIoStats. Its values are replaced, not accumulated, on each call.
	 */
	private final IoStatsImpl totalIoStats = new IoStatsImpl();

	/**
	 * Indicates whether the pool is closed. Used at runtime to check whether work may still be done.
	 */
	private volatile boolean closed;

	/**
	 * @see com.dynatrace.diagnostics.communication.tcp.connection.AbstractConnectionAdmin#createConnection(com.dynatrace
	 *      .diagnostics.communication.tcp.connection.ConnectionCreationInformation,
	 *      com.dynatrace.diagnostics.communication.tcp.connection.Connector,
	 *      com.dynatrace.diagnostics.sdk.io.DataSocket)
	 */
	@Override
	public Connection createConnection(final ConnectionCreationInformation connectionCreationInformation,
			final Connector connector, final DataSocket dataSocket) {
		// Inbound connections are rejected before any connection object is created.
		failOnInboundConnection(connectionCreationInformation.getDirection());
		return new ManagedSocketConnection(connectionCreationInformation, dataSocket, this);
	}

	/**
	 * @see com.dynatrace.diagnostics.communication.tcp.connection.ConnectionAdmin#addConnectionAdminListener(com.dynatrace
	 *      .diagnostics.communication.tcp.connection.ConnectionAdminListener)
	 */
	@Override
	public void addConnectionAdminListener(final ConnectionAdminListener connectionAdminListener) {
		// This class only adds listeners and never removes them, and the same listener may be
		// added more than once.
		synchronized (connectionAdminListeners) {
			connectionAdminListeners.add(connectionAdminListener);
		}
	}

	/**
	 * @see com.dynatrace.diagnostics.communication.tcp.connection.ConnectionAdmin#fetch(java.lang.Object,
	 *      com.dynatrace.diagnostics.communication.tcp.connection.Priority,
	 *      com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable, long)
	 */
	@Override
	public Connection fetch(final Object key, final Priority priority, final Cancelable cancelable, final long timeoutInMillis) {
		// Passes no connection id, so any idle connection allowed by the priority may be returned.
		return fetch(key, null, priority, cancelable, timeoutInMillis);
	}

	/**
	 * Fetches an idle connection for the given {@code key}, moves it to the fetched collection and returns it.
	 * <ul>
	 * <li>If {@code connectionId} is given, only the idle connection with that id will be fetched.</li>
	 * <li>Otherwise, if {@link Priority#High} was given as {@code priority}, any idle connection will be fetched.</li>
	 * <li>Otherwise only idle connections that were created with {@link Priority#Low} will be fetched.</li>
	 * </ul>
	 * If {@code timeoutInMillis} is positive, the method polls until a connection could be fetched, the timeout has
	 * expired, the fetch was canceled or the pool was closed. Otherwise only a single attempt is made.
	 *
	 * @param key
	 * 		{@link com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation#getConnectionKey()}
	 * @param connectionId
	 * 		the {@link com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation#getConnectionId()}
	 * 		of the connection to be fetched. If {@code null}, any matching idle connection will be fetched and returned.
	 * @param priority
	 * 		the priority of the fetch request.
	 * @param cancelable
	 * 		provider for canceled signals in order to abort the fetch process, if necessary.
	 * @param timeoutInMillis
	 * 		the time this method should wait for a connection to be fetched. Values of 0 or less result in a single
	 * 		attempt without waiting.
	 * @return the fetched connection or {@code null} if no connection could be fetched.
	 */
	private Connection fetch(final Object key, final UUID connectionId, final Priority priority, final Cancelable cancelable,
			final long timeoutInMillis) {
		Connection idleConnection = null;
		long now = TimeProvider.currentTimeMillis();
		final long startTime = now;
		long lastLogTime = now;
		final boolean considerTimeout = timeoutInMillis > 0L;
		// Starts true for a positive timeout, so the first attempt runs before any elapsed time is
		// measured.
		boolean isTimeLeft = timeoutInMillis > 0L;
		// With a positive timeout the loop retries until a connection is taken, the time is used
		// up, the fetch is canceled or the pool closes. With zero or a negative timeout it makes
		// exactly one attempt. isTimeLeft is refreshed only after each pass, from the clock read
		// at the end of the body, so a 1000 ms timeout with 100 ms sleeps gives roughly ten
		// attempts.
		for (int retries = 0; null == idleConnection && (isTimeLeft || !considerTimeout && retries < 1) //
				&& !isCancelled(cancelable) && !closed; ++retries, isTimeLeft = now - startTime < timeoutInMillis) {
			synchronized (mutex) {
				final Map<UUID, Connection> idleConnections = getIdleConnections(key);
				if (idleConnections.isEmpty()) {
					// Logs at most once every 10 seconds while waiting, and not before the first
					// 10 seconds have passed, since lastLogTime starts at the start time. The
					// remaining time is printed in whole seconds: a 30000 ms timeout after 12500
					// ms of waiting prints 17s.
					if (considerTimeout && lastLogTime + 10000L <= now) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("no connections available for " + key //
									+ " - busy waiting for " + ((timeoutInMillis - (now - startTime)) / 1000L) //
									+ "s (thread=" + Thread.currentThread().getName() + ")...");
						}
						lastLogTime = now;
					}
				} else {
					if (null == connectionId) {
						if (priority == Priority.High) {
							// High priority takes whichever idle connection the hash map yields
							// first, including high priority ones. No order between connections is
							// kept.
							idleConnection = idleConnections.values().iterator().next();
						} else {
							// only low priority connections may be fetched without high priority
							for (final Connection connection : idleConnections.values()) {
								if (connection.getConnectionCreationInformation().getPriority() == Priority.Low) {
									idleConnection = connection;
									break;
								}
							}
						}
					} else {
						// Idle connections are stored under their connection id, so at most one
						// entry matches. If that connection is no longer idle, the result stays
						// null.
						for (final Connection connection : idleConnections.values()) {
							if (connection.getConnectionCreationInformation().getConnectionId().equals(connectionId)) {
								idleConnection = connection;
							}
						}
					}
					// Removing from idle and adding to fetched happen under the same lock as the
					// search, so two threads can never receive the same connection.
					if (null != idleConnection) {
						idleConnections.remove(idleConnection.getConnectionCreationInformation().getConnectionId());
						final Map<UUID, Connection> fetchedConnections = getFetchedConnections(key);
						fetchedConnections.put(idleConnection.getConnectionCreationInformation().getConnectionId(), idleConnection);
						setConnectionStateToFetched(idleConnection);
					}
				}
			}

			// don't need to sleep if we have already a connection
			// don't sleep if we have no idle connection available but threads are not allowed to wait
			// don't sleep if we have no idle connection available any more but fetching was cancelled or the pool is closed
			if (null == idleConnection && considerTimeout && !isCancelled(cancelable) && !closed) {
				// The sleep runs outside the synchronized block, so other threads can add or
				// release connections between attempts.
				try {
					Thread.sleep(100L);
				} catch (final InterruptedException e) {
					if (logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, "stopped waiting for connection since thread was interrupted ("
								+ Thread.currentThread() + ")", e);
					}
					// An interrupt ends the wait at once, and the method then returns null as it
					// would after a timeout.
					Thread.currentThread().interrupt();
					break;
				}
			}
			now = TimeProvider.currentTimeMillis();
		}

		if (null != idleConnection) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "thread " + Thread.currentThread().getName() + " fetched connection "
						+ idleConnection);
			}
			// Listeners are called on a copy and outside the pool lock, so a listener may call
			// back into the pool or register further listeners.
			for (final ConnectionAdminListener connectionAdminListener : getConnectionAdminListenersShallowCopy()) {
				connectionAdminListener.notifyConnectionFetched(idleConnection);
			}
		} else {
			// system threads use fetching connections very often so we have to avoid logging these types very often.
			Level logLevel = Level.FINE;
			// Only the log level changes for this thread, and the failed fetch is handled the same
			// way.
			if (Thread.currentThread().getName().endsWith("CommunicationTimer (connection checkers, session checkers)")) {
				logLevel = Level.FINER;
			}
			if (logger.isLoggable(logLevel)) {
				final StringBuilder sb = new StringBuilder();
				sb.append("unable to fetch connection for thread '").append(Thread.currentThread().getName());
				sb.append(considerTimeout ? "' within " + timeoutInMillis + "ms" : "'");
				// The lookup may create an empty fetched map for the key, so it needs the lock
				// even though it only builds a message.
				synchronized (mutex) {
					final Map<UUID, Connection> fetchedConnections = getFetchedConnections(key);
					final boolean singleConnection = fetchedConnections.size() == 1;
					sb.append(" - there").append(singleConnection ? " is " : " are ").append(fetchedConnections.size());
					sb.append(singleConnection ? " connection " : " connections ").append("registered for the given key ");
					if (!fetchedConnections.isEmpty()) {
						sb.append(singleConnection ? "which is owned by '" : "which are owned by (");
						final Iterator<Connection> connectionIt = fetchedConnections.values().iterator();
						while (connectionIt.hasNext()) {
							final Connection connection = connectionIt.next();
							// Every pooled connection is a ManagedConnection. add casts it as
							// well, so another type fails there first.
							final Thread owner = ((ManagedConnection) connection).getOwner();
							sb.append(owner != null ? owner.getName() : "-");
							if (connectionIt.hasNext()) {
								sb.append(", ");
							}
						}
						if (singleConnection) {
							sb.append('\'');
						} else {
							sb.append(')');
						}
					}
					if (logger.isLoggable(Level.FINE)) {
						sb.append(" (key=").append(key).append(')');
					}
				}
				logger.log(logLevel, sb.toString());
			}
		}

		return idleConnection;
	}

	private void failOnInboundConnection(final Direction direction) {
		if (direction == Direction.Inbound) {
			throw new IllegalArgumentException("pool does not support inbound connections");
		}
	}

	private void failOnInboundConnection(final Connection connection) {
		failOnInboundConnection(connection.getConnectionCreationInformation().getDirection());
	}

	/**
	 * Returns the number of all connections in the pool.
	 *
	 * @return the number of all connections in the pool.
	 * @see com.dynatrace.diagnostics.communication.tcp.connection.DefaultConnectionPool#fetch(Object,
	 *      com.dynatrace.diagnostics.communication.tcp.connection.Priority, Cancelable, long)
	 */
	@Override
	public int getNrOfConnections() {
		int nrOfConnections = 0;
		// A closed pool reports 0 without taking the lock.
		if (!closed) {
			synchronized (mutex) {
				Collection<Map<UUID, Connection>> values = idle.values();
				for (final Map<UUID, Connection> value : values) {
					nrOfConnections += value.size();
				}
				values = fetched.values();
				for (final Map<UUID, Connection> value : values) {
					nrOfConnections += value.size();
				}
			}
		}
		return nrOfConnections;
	}

	/**
	 * Returns the number of connections in the pool for the given {@code key}.
	 *
	 * @return the number of connections in the pool for the given {@code key}.
	 * @see com.dynatrace.diagnostics.communication.tcp.connection.DefaultConnectionPool#fetch(Object, Priority,
	 *      Cancelable, long)
	 */
	@Override
	public int getNrOfConnections(final Object key) {
		int nrOfConnections = 0;
		if (!closed) {
			synchronized (mutex) {
				nrOfConnections += getIdleConnections(key).size();
				nrOfConnections += getFetchedConnections(key).size();
			}
		}
		return nrOfConnections;
	}

	/**
	 * Indicates whether the given cancelable is {@link Cancelable#isCanceled() canceled}.
	 *
	 * @param cancelable
	 * 		the cancelable to test, may be {@code null}.
	 * @return {@code true} if the given cancelable is canceled.
	 */
	private boolean isCancelled(final Cancelable cancelable) {
		return null != cancelable && cancelable.isCanceled();
	}

	/**
	 * Adds the passed {@code connection} to the pool, either as idle or as fetched connection.
	 *
	 * @param connection
	 * 		to add to the pool.
	 * @param fetchImmediately
	 * 		indicates whether the connection should be marked as fetched.
	 * @throws java.lang.IllegalArgumentException
	 * 		if the connection or its connection id is {@code null}, if the owner is set, if the connection is inbound or
	 * 		when the connection is already in pool.
	 */
	@Override
	public void add(final Connection connection, final boolean fetchImmediately) {
		if (connection == null) {
			throw new IllegalArgumentException("connection must not be null");
		}
		if (null == connection.getConnectionCreationInformation().getConnectionId()) {
			throw new IllegalArgumentException("connection id must not be null");
		}
		if (((ManagedConnection) connection).getOwner() != null) {
			throw new IllegalArgumentException("owner must not be set");
		}
		failOnInboundConnection(connection);

		// On a closed pool the connection is silently ignored and no listener is notified.
		if (!closed) {
			synchronized (mutex) {
				// Looks in both the idle and the fetched map of the key, so a connection is never
				// added twice or held in both.
				if (exists(connection)) {
					throw new IllegalArgumentException("connection already in pool " + connection);
				}

				// This lookup also leaves an idle map for the key when the connection goes
				// straight to fetched.
				final Map<UUID, Connection> idleConnections = getIdleConnections(connection.getConnectionCreationInformation()
						.getConnectionKey());
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("adding connection " + connection + " to pool (" + (fetchImmediately ? "fetched" : "idle") + ")");
				}
				// With fetchImmediately the connection never passes through idle, so it is fetched
				// without competing with other threads.
				if (fetchImmediately) {
					final Map<UUID, Connection> fetchedConnections = getFetchedConnections(connection.getConnectionCreationInformation()
							.getConnectionKey());
					fetchedConnections.put(connection.getConnectionCreationInformation().getConnectionId(), connection);
					setConnectionStateToFetched(connection);
				} else {
					idleConnections.put(connection.getConnectionCreationInformation().getConnectionId(), connection);
				}
			}

			// Listeners and the size log run after the lock has been released.
			for (final ConnectionAdminListener connectionAdminListener : getConnectionAdminListenersShallowCopy()) {
				connectionAdminListener.notifyConnectionAdded(connection);
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "pool size is " + getNrOfConnections());
			}
		}
	}

	/**
	 * Releases the passed {@code connection} back to the pool thus moving it from the fetched collection to the idle
	 * collection. Only the owning thread may release a connection.
	 *
	 * @param connection
	 * 		to release.
	 * @param updateConnectionStatistics
	 * 		passed on when setting the connection state to released.
	 * @throws java.lang.IllegalArgumentException
	 * 		if the connection to release has no owner.
	 */
	@Override
	public void release(final Connection connection, final boolean updateConnectionStatistics) {
		final Thread currentThread = Thread.currentThread();
		final Thread owner = ((ManagedConnection) connection).getOwner();
		// A connection without an owner is rejected even on a closed pool, because this check
		// comes before the closed check.
		if (owner == null) {
			throw new IllegalArgumentException("owner of connection is null - connection cannot be released: " + connection);
		}

		if (!closed) {
			synchronized (mutex) {
				// Only the owning thread may release. Another thread's attempt is logged and
				// dropped, and no listener is told about it.
				if (!currentThread.equals(owner)) {
					if (logger.isLoggable(Level.WARNING)) {
						logger.log(Level.WARNING, "thread " + currentThread.getName() + " tried to release connection of thread " + owner + " (connection=" + connection + ")...");
					}
					return;
				}
				// The released state is set before membership is checked, so it is applied to
				// connections that are already idle or unknown to the pool as well.
				setConnectionStateToReleased(connection, updateConnectionStatistics);
				final Map<UUID, Connection> fetchedConnections = getFetchedConnections(connection.getConnectionCreationInformation()
						.getConnectionKey());
				final Map<UUID, Connection> idleConnections = getIdleConnections(connection.getConnectionCreationInformation()
						.getConnectionKey());
				// Only a fetched connection moves to idle; a second release by the owner leaves
				// the maps unchanged.
				if (fetchedConnections.values().contains(connection)) {
					fetchedConnections.remove(connection.getConnectionCreationInformation().getConnectionId());
					idleConnections.put(connection.getConnectionCreationInformation().getConnectionId(), connection);
				} else if (idleConnections.values().contains(connection)) {
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("connection " + connection + " has already been released");
					}
				} else if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "connection " + connection + " is unknown to pool and may not be released");
				}
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "thread " + currentThread.getName() + " released connection " + connection);
			}
			// Listeners are notified for every release by the owner, including repeated ones and
			// ones for unknown connections.
			for (final ConnectionAdminListener connectionAdminListener : getConnectionAdminListenersShallowCopy()) {
				connectionAdminListener.notifyConnectionReleased(connection);
			}
		}
	}

	/**
	 * Indicates that the given {@code connection} has been closed and should now be removed from the pool. If multiple
	 * notifications are sent, the call will have no effect since the connection is already removed.
	 *
	 * @param connection
	 * 		to be closed and removed from the pool.
	 * @param closeSocket
	 * 		not used by this pool.
	 * @param deliberately
	 * 		indicates whether the closing of this connection was planned and should not be considered a problem from a user POV.
	 * @param reason
	 * 		event message to be logged in addition default reason which is always logged.
	 * @param t
	 * 		exception that occured and should be logged in addition to just logging the message.
	 * @throws java.lang.IllegalArgumentException
	 * 		if the given connection is an inbound connection.
	 */
	@Override
	public void notifyClosed(final Connection connection, final boolean closeSocket, final boolean deliberately, final String reason, final Throwable t) {
		// Unlike add and release, this runs even when the pool is closed.
		failOnInboundConnection(connection);

		Map<UUID, Connection> connections;
		// The connection key is read as a UUID here, while the maps accept any Object as key.
		final UUID key = connection.getConnectionCreationInformation().getConnectionKey();
		final UUID id = connection.getConnectionCreationInformation().getConnectionId();
		boolean removed = false;
		synchronized (mutex) {
			// remove the connection from one of the pools
			connections = getIdleConnections(key);
			removed = connections.remove(id) != null;
			if (removed) {
				// Empty per-key maps are dropped from both collections, so the key leaves
				// getConnectionKeys once it has no connections. The lookup in the other collection
				// may create an empty map, which is removed right away.
				if (connections.isEmpty()) {
					idle.remove(key);
				}
				final Map<UUID, Connection> connectionsTmp = getFetchedConnections(key);
				if (connectionsTmp.isEmpty()) {
					fetched.remove(key);
				}
			} else {
				connections = getFetchedConnections(key);
				removed = connections.remove(id) != null;
				if (removed) {
					if (connections.isEmpty()) {
						fetched.remove(key);
					}
					final Map<UUID, Connection> connectionsTmp = getIdleConnections(key);
					if (connectionsTmp.isEmpty()) {
						idle.remove(key);
					}
				} else if (logger.isLoggable(Level.WARNING)) {
					logger.warning("connection " + connection + " was not in pool - unable to remove...");
				}
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "thread " + Thread.currentThread().getName() + " closed connection " + connection);
		}
		addToClosedConnectionIoStats(connection);

		for (final ConnectionAdminListener connectionAdminListener : getConnectionAdminListenersShallowCopy()) {
			connectionAdminListener.notifyConnectionClosed(connection);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "pool size is " + getNrOfConnections());
		}

		logConnectionClosedMessage(logger, connection, deliberately, reason, t);
	}

	/**
	 * Returns the number of all idle connections in the pool.
	 *
	 * @return the number of all idle connections in the pool.
	 */
	@Override
	public int getNrOfIdleConnections() {
		int nrOfIdleConnections = 0;
		if (!closed) {
			synchronized (mutex) {
				final Collection<Map<UUID, Connection>> idleValues = idle.values();
				for (final Map<UUID, Connection> idleValue : idleValues) {
					nrOfIdleConnections += idleValue.size();
				}
			}
		}
		return nrOfIdleConnections;
	}

	/**
	 * Returns the number of fetched connections in the pool.
	 *
	 * @return the number of all fetched connections in the pool.
	 */
	@Override
	public int getNrOfFetchedConnections() {
		int nrOfFetchedConnections = 0;
		if (!closed) {
			synchronized (mutex) {
				final Collection<Map<UUID, Connection>> fetchedValues = fetched.values();
				for (final Map<UUID, Connection> fetchedValue : fetchedValues) {
					nrOfFetchedConnections += fetchedValue.size();
				}
			}
		}
		return nrOfFetchedConnections;
	}

	/**
	 * Returns all connection keys from the pool.
	 *
	 * @return all connection keys from the pool.
	 */
	@Override
	public Collection<Object> getConnectionKeys() {
		final Collection<Object> keys = new HashSet<Object>();
		if (!closed) {
			synchronized (mutex) {
				// A key may be returned that only has an empty map left by an earlier lookup.
				keys.addAll(idle.keySet());
				keys.addAll(fetched.keySet());
			}
		}
		return keys;
	}

	/**
	 * Returns the connection keys of the used sockets in the connection pool. This includes only those keys that do also
	 * have idle connections in the pool.
	 *
	 * @return the connection keys of the used sockets in the connection pool.
	 */
	@Override
	public Collection<Object> getIdleConnectionKeys() {
		final Collection<Object> keys = new HashSet<Object>();
		if (!closed) {
			synchronized (mutex) {
				final Set<Object> keySet = idle.keySet();
				for (final Object key : keySet) {
					final Map<UUID, Connection> idleConnectionsForKey = idle.get(key);
					// Lookups leave empty maps behind for keys without connections, so emptiness
					// is checked explicitly.
					if (idleConnectionsForKey != null && !idleConnectionsForKey.isEmpty()) {
						keys.add(key);
					}
				}
			}
		}
		return keys;
	}

	/**
	 * Closes the pool - removes all connections from the pool and marks the state as closed. All registered listeners of
	 * the pool will stay.
	 */
	@Override
	public void close() {
		synchronized (mutex) {

			// close fetched connections first
			final Iterable<Map<UUID, Connection>> fetchedValues = new ArrayList<Map<UUID, Connection>>(fetched.values());
			for (final Map<UUID, Connection> fetchedValue : fetchedValues) {
				final Iterable<Connection> connections = new HashSet<Connection>(fetchedValue.values());
				for (final Connection connection : connections) {
					connection.close();
				}
			}
			fetched.clear();

			// now close idle connections
			final Iterable<Map<UUID, Connection>> idleValues = new ArrayList<Map<UUID, Connection>>(idle.values());
			for (final Map<UUID, Connection> idleValue : idleValues) {
				final Iterable<Connection> connections = new HashSet<Connection>(idleValue.values());
				for (final Connection connection : connections) {
					// Idle connections are put into the fetched state before closing, the state
					// the fetched connections above already have.
					setConnectionStateToFetched(connection);
					connection.close();
				}
			}
			idle.clear();

			// Set only after both maps are emptied. Threads waiting in fetch see the flag on their
			// next pass and stop.
			closed = true;
		}
	}

	/**
	 * Returns the connection information of all connections that are assigned to the given {@code key}.
	 *
	 * @param key
	 * 		the key for the connections to be returned
	 * @return the connection information of all connections that are assigned to the given {@code key}.
	 */
	@Override
	public Collection<ConnectionCreationInformation> getConnectionInfos(final Object key) {
		// Not guarded by closed. After close the maps are empty and so is the result. The set also
		// drops duplicate infos.
		final Collection<ConnectionCreationInformation> connectionInfos = new HashSet<ConnectionCreationInformation>();
		synchronized (mutex) {
			final Map<UUID, Connection> fetchedConnections = getFetchedConnections(key);
			for (final Map.Entry<UUID, Connection> entry : fetchedConnections.entrySet()) {
				connectionInfos.add(entry.getValue().getConnectionCreationInformation());
			}

			final Map<UUID, Connection> idleConnections = getIdleConnections(key);
			for (final Map.Entry<UUID, Connection> entry : idleConnections.entrySet()) {
				connectionInfos.add(entry.getValue().getConnectionCreationInformation());
			}
		}
		return connectionInfos;
	}

	/**
	 * Adds the read and write information of all fetched and idle connections with the given {@code key}.
	 *
	 * @param ioStats
	 * 		the new read and write bytes are added to this object.
	 * @param key
	 * 		indicates which connection stats to consider.
	 */
	@Override
	public void addIoStats(final IoStatsImpl ioStats, final Object key) {
		synchronized (mutex) {
			final Map<UUID, Connection> fetchedConnections = getFetchedConnections(key);
			for (final Map.Entry<UUID, Connection> entry : fetchedConnections.entrySet()) {
				// Each socket's stats must be an IoStatsImpl, otherwise the cast fails.
				final IoStatsImpl currentIoStats = (IoStatsImpl) entry.getValue().getDataSocket().getIoStats();
				ioStats.add(currentIoStats);
			}

			final Map<UUID, Connection> idleConnections = getIdleConnections(key);
			for (final Map.Entry<UUID, Connection> entry : idleConnections.entrySet()) {
				final IoStatsImpl currentIoStats = (IoStatsImpl) entry.getValue().getDataSocket().getIoStats();
				ioStats.add(currentIoStats);
			}
		}
	}

	/**
	 * Returns the number of bytes read and written by this {@link ConnectionAdmin}.
	 *
	 * @return the number of bytes read and written by this {@link ConnectionAdmin}.
	 */
	@Override
	public IoStats getIoStats() {
		long openConnectionBytesWritten = 0L;
		long openConnectionbytesWrittenCompressed = 0L;
		long openConnectionBytesRead = 0L;
		long openConnectionBytesReadCompressed = 0L;
		synchronized (mutex) {
			for (final Map.Entry<Object, Map<UUID, Connection>> socketConnection : idle.entrySet()) {
				final Map<UUID, Connection> value = socketConnection.getValue();
				for (final Connection connection : value.values()) {
					openConnectionBytesWritten += connection.getDataSocket().getIoStats().getBytesWritten();
					openConnectionbytesWrittenCompressed += connection.getDataSocket().getIoStats().getBytesWrittenCompressed();
					openConnectionBytesRead += connection.getDataSocket().getIoStats().getBytesRead();
					openConnectionBytesReadCompressed += connection.getDataSocket().getIoStats().getBytesReadCompressed();
				}
			}
			for (final Map.Entry<Object, Map<UUID, Connection>> socketConnection : fetched.entrySet()) {
				final Map<UUID, Connection> value = socketConnection.getValue();
				for (final Connection connection : value.values()) {
					openConnectionBytesWritten += connection.getDataSocket().getIoStats().getBytesWritten();
					openConnectionbytesWrittenCompressed += connection.getDataSocket().getIoStats().getBytesWrittenCompressed();
					openConnectionBytesRead += connection.getDataSocket().getIoStats().getBytesRead();
					openConnectionBytesReadCompressed += connection.getDataSocket().getIoStats().getBytesReadCompressed();
				}
			}
		}
		// The totals are written outside the lock into the one shared totalIoStats, so every
		// caller gets the same object, overwritten on each call. For example, 100 bytes written by
		// open connections plus 50 by closed ones gives 150.
		totalIoStats.setBytesWritten(openConnectionBytesWritten + getClosedConnectionIoStats().getBytesWritten());
		totalIoStats.setBytesWrittenCompressed(openConnectionbytesWrittenCompressed
				+ getClosedConnectionIoStats().getBytesWrittenCompressed());
		totalIoStats.setBytesRead(openConnectionBytesRead + getClosedConnectionIoStats().getBytesRead());
		totalIoStats.setBytesReadCompressed(openConnectionBytesReadCompressed
				+ getClosedConnectionIoStats().getBytesReadCompressed());
		return totalIoStats;
	}

	/**
	 * Creates and returns a {@link Iterator} over the idle {@link Connection} objects of this pool. Each connection
	 * returned by the iterator gets fetched.
	 *
	 * @return a {@link Iterator} over the idle {@link Connection} objects of this pool or {@code null} if the pool is
	 *         closed.
	 */
	@Override
	public Iterator<Connection> iterator() {
		// Returns null, not an empty iterator, when the pool is closed.
		ConnectionIterator connectionIterator = null;
		if (!closed) {
			connectionIterator = new ConnectionIterator();
		}
		return connectionIterator;
	}

	/**
	 * Returns all idle connections belonging to the given {@code key}. If the collection did not contain an entry for
	 * the given {@code key}, it will be created.
	 *
	 * @param key
	 * 		to return all idle connections for.
	 * @return all idle connections belonging to the given {@code key}.
	 */
	private Map<UUID, Connection> getIdleConnections(final Object key) {
		return getConnections(key, false);
	}

	/**
	 * Returns all fetched connections belonging to the given {@code key}. If the collection did not contain an entry for
	 * the given {@code key}, it will be created.
	 *
	 * @param key
	 * 		to return all fetched connections for.
	 * @return all fetched connections belonging to the given {@code key}.
	 */
	private Map<UUID, Connection> getFetchedConnections(final Object key) {
		return getConnections(key, true);
	}

	/**
	 * Returns all connections belonging to the given {@code key}. If the collection did not contain an entry for the
	 * given {@code key}, it will be created.
	 *
	 * @param key
	 * 		to return all connections for.
	 * @param fromFetched
	 * 		indicates which collection should be accessed: the fetched collection or the idle collection.
	 * @return all connections belonging to the given {@code key}.
	 */
	private Map<UUID, Connection> getConnections(final Object key, final boolean fromFetched) {
		final Map<Object, Map<UUID, Connection>> source;
		if (fromFetched) {
			source = fetched;
		} else {
			source = idle;
		}
		// A lookup creates and stores an empty map for an unknown key, so even read-only callers
		// change the maps and must hold the mutex.
		Map<UUID, Connection> connections = source.get(key);
		if (null == connections) {
			connections = new HashMap<UUID, Connection>();
			source.put(key, connections);
		}
		return connections;
	}

	/**
	 * Checks if the passed {@code connection} already exists in the pool.
	 *
	 * @param connection
	 * 		to check for existence in the pool.
	 * @return {@code true} if the passed connection already exists in the pool; {@code false} otherwise.
	 */
	private boolean exists(final Connection connection) {
		final Map<UUID, Connection> idleConnections = getIdleConnections(connection.getConnectionCreationInformation()
				.getConnectionKey());
		final Map<UUID, Connection> fetchedConnections = getFetchedConnections(connection.getConnectionCreationInformation()
				.getConnectionKey());
		// Compares connections with equals, scanning every connection of the key in both maps.
		return idleConnections.values().contains(connection) || fetchedConnections.values().contains(connection);
	}

	/**
	 * Returns a copy of the internal listeners.
	 *
	 * @return a copy of the internal listeners.
	 */
	private Collection<ConnectionAdminListener> getConnectionAdminListenersShallowCopy() {
		// The listener list has its own lock, separate from the mutex. The copy lets notification
		// run without holding either lock.
		synchronized (connectionAdminListeners) {
			return new ArrayList<ConnectionAdminListener>(connectionAdminListeners);
		}
	}

	/**
	 * The connection iterator.
	 */
	private class ConnectionIterator implements Iterator<Connection> {

		private final List<ConnectionIteratorEntry> connectionIteratorEntries = new ArrayList<ConnectionIteratorEntry>();

		private int currentIndex;

		/**
		 * Takes a snapshot of idle ids at creation, so connections added later are not visited.
		 */
		private ConnectionIterator() {
			synchronized (mutex) {
				final Set<Object> keys = idle.keySet();
				for (final Object key : keys) {
					final Map<UUID, Connection> connections = idle.get(key);
					final Set<UUID> connectionIds = connections.keySet();
					for (final UUID connectionId : connectionIds) {
						connectionIteratorEntries.add(new ConnectionIteratorEntry(key, connectionId));
					}
				}
			}
		}

		/**
		 * @see java.util.Iterator#hasNext()
		 */
		@Override
		public boolean hasNext() {
			return currentIndex < connectionIteratorEntries.size();
		}

		/**
		 * @see java.util.Iterator#next()
		 */
		@Override
		public Connection next() {
			if (hasNext()) {
				final ConnectionIteratorEntry connectionIteratorEntry = connectionIteratorEntries.get(currentIndex);
				currentIndex++;
				// Each step fetches by id with High priority, a single attempt and no cancelable.
				// It returns null if the connection was fetched or closed since the snapshot. A
				// returned connection stays fetched by the caller until it is released.
				return fetch(connectionIteratorEntry.getConnectionKey(), connectionIteratorEntry.getConnectionId(),
						Priority.High, null, -1L);
			}
			throw new NoSuchElementException();
		}

		/**
		 * @see java.util.Iterator#remove()
		 */
		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * The connection iterator entry.
	 */
	private static class ConnectionIteratorEntry {

		private final Object connectionKey;
		private final UUID connectionId;

		/**
		 * Creates a new connection iterator entry.
		 *
		 * @param connectionKey
		 * 		{@link com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation#getConnectionKey()}
		 * @param connectionId
		 * 		{@link com.dynatrace.diagnostics.communication.tcp.connection.ConnectionCreationInformation#getConnectionId()}
		 */
		private ConnectionIteratorEntry(final Object connectionKey, final UUID connectionId) {
			this.connectionKey = connectionKey;
			this.connectionId = connectionId;
		}

		/**
		 * Returns the connection key. This is the connection key that will be used to fetch a connection from a connection
		 * admin.
		 *
		 * @return the connection key.
		 */
		public Object getConnectionKey() {
			return connectionKey;
		}

		/**
		 * Returns the connection id. This is the connection id that will be used to fetch a connection from a connection
		 * admin.
		 *
		 * @return the connection id.
		 */
		public UUID getConnectionId() {
			return connectionId;
		}
	}
}
