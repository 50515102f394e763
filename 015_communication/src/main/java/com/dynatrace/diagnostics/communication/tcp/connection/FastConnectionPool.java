/*
 * Pools outbound connections by key, holding each one either in the key's idle map or its fetched
 * map, where both are indexed by connection id. fetch hands out an idle connection chosen by
 * priority or id, moves it to the fetched map, and can wait up to a timeout for one to become
 * idle. release, called by the owning thread, moves it back and wakes waiters; notifyClosed drops
 * it from whichever map holds it. Every map access holds mutex, but waiters block on the key's
 * idle map instead, and idleChangeCount lets them notice a wake-up they missed. Listeners are
 * called outside the lock.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.core.Direction;
import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.io.DataSocket;
import com.dynatrace.diagnostics.sdk.io.IoStats;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;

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
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pool implementation for outbound connections.
 */
public class FastConnectionPool extends AbstractConnectionAdmin {

	private final static Logger logger = Logger.getLogger(FastConnectionPool.class.getName());

	/** keys: connection keys, values: maps containing connection IDs mapped to a connection instance */
	private final Map<Object, Map<UUID, Connection>> idle = new HashMap<Object, Map<UUID, Connection>>();
	/**
	 * Same layout as idle, but holds connections that were handed out and not yet released.
	 */
	private final Map<Object, Map<UUID, Connection>> fetched = new HashMap<Object, Map<UUID, Connection>>();
	/**
	 * getIoStats overwrites and returns this one instance on every call, so all callers share the
	 * same object.
	 */
	private final IoStatsImpl totalIoStats = new IoStatsImpl();

	/**
	 * Guards idle, fetched and the swap of connectionAdminListeners; it is always taken before a
	 * per-key idle map is locked, never after.
	 */
	private final Object mutex = new Object();
	/** incremented whenever a connection becomes idle, so a waiter can tell that it missed a notification */
	private final AtomicLong idleChangeCount = new AtomicLong();
	/**
	 * Copy-on-write: a new list replaces this one on each add, and a list that has been published
	 * is never changed.
	 */
	private Collection<ConnectionAdminListener> connectionAdminListeners = new ArrayList<ConnectionAdminListener>();

	/**
	 * Volatile so that the unsynchronized checks in the query methods and in the wait loop see
	 * close() promptly; close() sets it last, while still holding mutex.
	 */
	private volatile boolean closed;

	/**
	 * The connection is built with this pool as its admin. Inbound direction is rejected with
	 * IllegalArgumentException.
	 */
	public Connection createConnection(ConnectionCreationInformation connectionCreationInformation, Connector connector,
		DataSocket dataSocket) {
		failOnInboundConnection(connectionCreationInformation.getDirection());
		return new ManagedSocketConnection(connectionCreationInformation, dataSocket, this);
	}

	/**
	 * Builds a new list instead of appending, so threads iterating the old list never see it
	 * change.
	 */
	public void addConnectionAdminListener(ConnectionAdminListener connectionAdminListener) {
		synchronized (mutex) {
			Collection<ConnectionAdminListener> copy =
				new ArrayList<ConnectionAdminListener>(connectionAdminListeners);
			copy.add(connectionAdminListener);
			connectionAdminListeners = copy;
		}
	}

	/**
	 * Returns the live list, not a copy, which is enough because lists are never mutated after
	 * publication; the lock only makes the latest reference visible.
	 */
	private Collection<ConnectionAdminListener> getConnectionAdminListenersShallowCopy() {
		synchronized (mutex) {
			return this.connectionAdminListeners;
		}
	}

	/**
	 * Takes any suitable connection for the key. A timeout of zero or less means a single attempt
	 * with no waiting.
	 */
	public Connection fetch(Object key, Priority priority, Cancelable cancelable,
		long timeoutInMillis) {
		return fetch(key, null, priority, cancelable, timeoutInMillis);
	}

	/**
	 * Dispatches to the waiting or non-waiting variant. On success it notifies listeners outside
	 * mutex; on failure it only builds a diagnostic log line.
	 */
	private Connection fetch(Object key, UUID connectionId, Priority priority, Cancelable cancelable,
		long timeoutInMillis) {
		Connection idleConnection;
		if (timeoutInMillis > 0) {
			idleConnection = fetchWithTimeout(key, connectionId, priority, cancelable, timeoutInMillis);
		}
		else {
			idleConnection = fetchWithoutTimeout(key, connectionId, priority);
		}

		if (idleConnection != null) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "thread " + Thread.currentThread().getName() + " fetched connection " +
					idleConnection);
			}
			for (ConnectionAdminListener connectionAdminListener : getConnectionAdminListenersShallowCopy()) {
				connectionAdminListener.notifyConnectionFetched(idleConnection);
			}
		}
		else {
			// the communication timer thread logs at a finer level
			Level logLevel = Level.FINE;
			if (Thread.currentThread().getName()
				.endsWith("CommunicationTimer (connection checkers, session checkers)")) {
				logLevel = Level.FINER;
			}
			if (logger.isLoggable(logLevel)) {
				StringBuilder sb = new StringBuilder();
				sb.append("unable to fetch connection for thread '").
					append(Thread.currentThread().getName()).append(
					timeoutInMillis > 0 ? "' within " + timeoutInMillis + "ms" : "'")
				;
				// getFetchedConnections creates an empty entry for an unknown key, so a failed
				// fetch that is logged can leave that entry in fetched.
				synchronized (mutex) {
					Map<UUID, Connection> fetchedConnections = getFetchedConnections(key);
					// Example: if two fetched connections are owned by threads A and B, the
					// message ends "there are 2 connections registered for the given key which are
					// owned by (A, B)".
					boolean singleConnection = fetchedConnections.size() == 1;
					sb.append(" - there").append(singleConnection ? " is " : " are ").append(
						fetchedConnections.size()).append(singleConnection ? " connection " : " connections ").
						append("registered for the given key ");
					if (!fetchedConnections.isEmpty()) {
						sb.append(singleConnection ? "which is owned by '" : "which are owned by (");
						for (Iterator<Connection> it = fetchedConnections.values().iterator(); it.hasNext();) {
							Connection connection = it.next();
							// Assumes every pooled connection is a ManagedConnection; an owner of
							// null is printed as "-".
							Thread owner = ((ManagedConnection) connection).getOwner();
							sb.append(owner != null ? owner.getName() : "-");
							if (it.hasNext()) {
								sb.append(", ");
							}
						}
						if (singleConnection) {
							sb.append("'");
						}
						else {
							sb.append(")");
						}
					}
					// add the key if FINE is enabled
					if (logger.isLoggable(Level.FINE)) {
						sb.append(" (key=").append(key).append(")");
					}
				}
				logger.log(logLevel, sb.toString());
			}
		}
		return idleConnection;
	}

	/**
	 * One attempt under mutex, with no waiting and no check of closed; after close the maps are
	 * empty, so the result is null.
	 */
	private Connection fetchWithoutTimeout(Object key, UUID connectionId, Priority priority) {
		Connection idleConnection;
		synchronized (mutex) {
			Map<UUID, Connection> idleConnections = getIdleConnections(key);
			idleConnection = fetchWithoutTimeoutNotSynchronized(key, connectionId, priority, idleConnections);
		}
		return idleConnection;
	}

	/**
	 * @param key
	 * 	the connection key
	 * @param cancelable
	 * 	used for canceling operation
	 * @param timeoutInMillis
	 * 	timeout in milliseconds
	 * @return returns an idle connection if there is one, otherwise null
	 */
	private Connection fetchWithTimeout(Object key, UUID connectionId, Priority priority, Cancelable cancelable,
		long timeoutInMillis) {
		// Elapsed time is always measured from this start, so retries never extend the total
		// timeout.
		long start = System.currentTimeMillis();
		long wait = 0;
		Connection idleConnection = null;
		// Stops on success, cancellation, pool close or timeout; a spurious or unrelated wake-up
		// just costs one more pass.
		while (idleConnection == null && !isCancelled(cancelable) && !closed && wait < timeoutInMillis) {
			Map<UUID, Connection> idleConnections;
			long seenIdleChanges;
			synchronized (mutex) {
				idleConnections = getIdleConnections(key);
				// The count is read under mutex before the attempt. add and release increment it
				// under the same mutex, so any later change makes the value differ.
				seenIdleChanges = idleChangeCount.get();
				idleConnection = fetchWithoutTimeoutNotSynchronized(key, connectionId, priority, idleConnections);
			}
			// Example: with a timeout of 500 and a failed attempt after 120 ms, the thread waits
			// at most 380 ms.
			wait = System.currentTimeMillis() - start;
			if (idleConnection == null && !isCancelled(cancelable) && !closed && timeoutInMillis > 0
				&& wait < timeoutInMillis) {
				// wait on the idle map of the key rather than on mutex, so that #release is not
				// blocked while this thread waits
				try {
					synchronized (idleConnections) {
						// If an add or release happened between the attempt and this point, the
						// count has moved and the thread retries at once instead of sleeping
						// through that notification. The count is shared by all keys, so a change
						// for another key only causes an extra pass.
						if (idleChangeCount.get() == seenIdleChanges) {
							// The loop guard keeps the argument positive, which matters because
							// wait(0) would block with no time limit.
							idleConnections.wait(timeoutInMillis - wait);
						}
					}
					wait = System.currentTimeMillis() - start;
				}
				catch (InterruptedException e) {
					// Restores the interrupt flag for the caller and gives up with null instead of
					// retrying.
					Thread.currentThread().interrupt();
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE,
							"unable to wait for connection to become idle - wait was interrupted: " + e.getMessage(),
							e);
					}
					return null;
				}
			}
		}
		return idleConnection;
	}

	/**
	 * The caller must hold mutex. Low and Medium requests may take only connections created with
	 * Low priority, while High may take any. A request by id ignores priority. Example: if the
	 * only idle connection was created with High priority, a Medium request gets null and a High
	 * request gets it.
	 */
	private Connection fetchWithoutTimeoutNotSynchronized(Object key, UUID connectionId, Priority priority,
		Map<UUID, Connection> idleConnections) {
		Connection idleConnection = null;
		if (!idleConnections.isEmpty()) {
			if (connectionId == null) {
				if (priority != Priority.High) { // for priority == low and medium:
					// only a low priority connection may be taken
					for (Connection connection : idleConnections.values()) {
						if (connection.getConnectionCreationInformation().getPriority() == Priority.Low) {
							idleConnection = connection;
							break;
						}
					}
				}
				else { // for priority == high:
					// get any connection
					idleConnection = idleConnections.values().iterator().next();
				}
			}
			else {
				for (Connection connection : idleConnections.values()) {
					// There is no break, but ids are the map keys, so at most one value can match.
					if (connection.getConnectionCreationInformation().getConnectionId().equals(connectionId)) {
						idleConnection = connection;
					}
				}
			}
			if (idleConnection != null) {
				// move from the idle map to the fetched map and set to fetched
				idleConnections.remove(idleConnection.getConnectionCreationInformation().getConnectionId());
				getFetchedConnections(key).put(idleConnection.getConnectionCreationInformation().getConnectionId(),
					idleConnection);
				setConnectionStateToFetched(idleConnection);
			}
		}
		return idleConnection;
	}

	private void failOnInboundConnection(Direction direction) {
		if (direction == Direction.Inbound) {
			throw new IllegalArgumentException("pool does not support inbound connections");
		}
	}

	private void failOnInboundConnection(Connection connection) {
		failOnInboundConnection(connection.getConnectionCreationInformation().getDirection());
	}

	/**
	 * Counts idle and fetched connections over all keys; returns 0 once closed.
	 */
	public int getNrOfConnections() {
		int nrOfConnections = 0;
		if (!closed) {
			synchronized (mutex) {
				Collection<Map<UUID, Connection>> values = idle.values();
				for (Map<UUID, Connection> value : values) {
					nrOfConnections += value.size();
				}
				values = fetched.values();
				for (Map<UUID, Connection> value : values) {
					nrOfConnections += value.size();
				}
			}
		}
		return nrOfConnections;
	}

	/**
	 * Counting an unknown key leaves empty map entries for it, because the lookup methods create
	 * them.
	 */
	public int getNrOfConnections(Object key) {
		int nrOfConnections = 0;
		if (!closed) {
			synchronized (mutex) {
				nrOfConnections += getIdleConnections(key).size();
				nrOfConnections += getFetchedConnections(key).size();
			}
		}
		return nrOfConnections;
	}

	private boolean isCancelled(Cancelable cancelable) {
		return cancelable != null && cancelable.isCanceled();
	}

	/**
	 * Checks run in order: null connection, null id, owner already set, inbound direction, then a
	 * duplicate under mutex; each throws IllegalArgumentException. After close() the call does
	 * nothing and notifies no listener.
	 */
	public void add(Connection connection, boolean fetchImmediately) {
		if (connection == null) {
			throw new IllegalArgumentException("connection must not be null");
		}
		if (connection.getConnectionCreationInformation().getConnectionId() == null) {
			throw new IllegalArgumentException("connection id must not be null");
		}
		if (((ManagedConnection) connection).getOwner() != null) {
			throw new IllegalArgumentException("owner must not be set");
		}

		failOnInboundConnection(connection);

		if (!closed) {
			synchronized (mutex) {
				if (exists(connection)) {
					throw new IllegalArgumentException("connection already in pool " + connection);
				}
				Map<UUID, Connection> idleConnections = getIdleConnections(
					connection.getConnectionCreationInformation().getConnectionKey());

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("adding connection " + connection + " to pool (" +
						(fetchImmediately ? "fetched" : "idle") + ")");
				}
				// An immediately fetched connection skips the idle map, so no waiter can take it.
				if (fetchImmediately) {
					Map<UUID, Connection> fetchedConnections = getFetchedConnections(
						connection.getConnectionCreationInformation().getConnectionKey());
					fetchedConnections.put(connection.getConnectionCreationInformation().getConnectionId(),
						connection);
					setConnectionStateToFetched(connection);
				}
				else {
					idleConnections.put(connection.getConnectionCreationInformation().getConnectionId(),
						connection);
				}
				// Lock order is mutex then idle map; waiters hold only the idle map, so they
				// cannot deadlock with this. The count is raised even when the connection went
				// straight to fetched, which just makes a waiter retry.
				synchronized (idleConnections) {
					idleChangeCount.incrementAndGet();
					idleConnections.notify();
				}
			}
			for (ConnectionAdminListener connectionAdminListener : getConnectionAdminListenersShallowCopy()) {
				connectionAdminListener.notifyConnectionAdded(connection);
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "pool size is " + getNrOfConnections());
			}
		}
	}

	/**
	 * A null owner throws. A thread other than the owner only gets a warning and the connection
	 * stays fetched. After close() nothing happens.
	 */
	public void release(Connection connection, boolean updateConnectionStatistics) {
		// only release if the calling thread owns the connection!
		Thread owner = ((ManagedConnection) connection).getOwner();
		if (owner == null) {
			throw new IllegalArgumentException("owner of connection is null - connection cannot be released: " +
				connection);
		}
		Thread currentThread = Thread.currentThread();
		if (!currentThread.equals(owner)) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "thread " + currentThread.getName() +
					" tried to release connection of thread " +
					owner + " (connection=" + connection + ")...");
			}
			return;
		}
		if (!closed) {
			synchronized (mutex) {
				// The release state is set before the map move, and even when the connection was
				// not found in fetched.
				setConnectionStateToReleased(connection, updateConnectionStatistics);
				Map<UUID, Connection> fetchedConnections = getFetchedConnections(
					connection.getConnectionCreationInformation().getConnectionKey());
				Connection removed = fetchedConnections.remove(
					connection.getConnectionCreationInformation().getConnectionId());
				// A connection that was not in fetched is not added to idle.
				if (removed != null) {
					// remove from fetchedConnections and add idle connections
					Map<UUID, Connection> idleConnections = getIdleConnections(
						connection.getConnectionCreationInformation().getConnectionKey());
					idleConnections.put(connection.getConnectionCreationInformation().getConnectionId(),
						connection);
					synchronized (idleConnections) {
						// notifyAll wakes every waiter, since only some of them may be allowed to
						// take the connection that just became idle.
						idleChangeCount.incrementAndGet();
						idleConnections.notifyAll();
					}
				}
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "thread " + currentThread.getName() + " released connection " + connection);
			}
			for (ConnectionAdminListener connectionAdminListener : getConnectionAdminListenersShallowCopy()) {
				connectionAdminListener.notifyConnectionReleased(connection);
			}
		}
	}

	/**
	 * Runs even after close(). It removes the connection from the map that holds it and drops
	 * per-key maps left empty, so getConnectionKeys stops reporting the key. Example: key K with
	 * one idle connection and no fetched ones ends with no entry in either map.
	 */
	public void notifyClosed(Connection connection, boolean closeSocket, boolean deliberately, String reason,
		Throwable t) {
		failOnInboundConnection(connection);

		UUID key = connection.getConnectionCreationInformation().getConnectionKey();
		UUID id = connection.getConnectionCreationInformation().getConnectionId();

		synchronized (mutex) {
			Map<UUID, Connection> connections;

			connections = getIdleConnections(key);
			boolean removed = connections.remove(id) != null;
			if (removed) {
				if (connections.isEmpty()) {
					idle.remove(key);
				}
				// This lookup may create an empty fetched map, which the next line removes again.
				if (getFetchedConnections(key).isEmpty()) {
					fetched.remove(key);
				}
			}
			else {
				// try find in fetchedConnections
				connections = getFetchedConnections(key);
				removed = connections.remove(id) != null;
				if (removed) {
					if (connections.isEmpty()) {
						fetched.remove(key);
					}
					if (getIdleConnections(key).isEmpty()) {
						idle.remove(key);
					}
				}
				else {
					if (logger.isLoggable(Level.WARNING)) {
						logger.warning("connection " + connection + " was not in pool - unable to remove...");
					}
				}
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE,
				"thread " + Thread.currentThread().getName() + " closed connection " + connection);
		}

		// Runs outside mutex and before listeners are told of the close.
		addToClosedConnectionIoStats(connection);

		for (ConnectionAdminListener connectionAdminListener : getConnectionAdminListenersShallowCopy()) {
			connectionAdminListener.notifyConnectionClosed(connection);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, "pool size is " + getNrOfConnections());
		}
		logConnectionClosedMessage(logger, connection, deliberately, reason, t);
	}

	public int getNrOfIdleConnections() {
		int nrOfIdleConnections = 0;
		if (!closed) {
			synchronized (mutex) {
				Collection<Map<UUID, Connection>> idleValues = idle.values();
				for (Map<UUID, Connection> idleValue : idleValues) {
					nrOfIdleConnections += idleValue.size();
				}
			}
		}
		return nrOfIdleConnections;
	}

	public int getNrOfFetchedConnections() {
		int nrOfFetchedConnections = 0;
		if (!closed) {
			synchronized (mutex) {
				Collection<Map<UUID, Connection>> fetchedValues = fetched.values();
				for (Map<UUID, Connection> fetchedValue : fetchedValues) {
					nrOfFetchedConnections += fetchedValue.size();
				}
			}
		}
		return nrOfFetchedConnections;
	}

	/**
	 * May include keys whose maps are empty, since lookups create entries and only notifyClosed
	 * prunes them.
	 */
	public Collection<Object> getConnectionKeys() {
		Collection<Object> keys = new HashSet<Object>();
		if (!closed) {
			synchronized (mutex) {
				keys.addAll(idle.keySet());
				keys.addAll(fetched.keySet());
			}
		}
		return keys;
	}

	/**
	 * Unlike getConnectionKeys, keeps only keys that have at least one idle connection.
	 */
	public Collection<Object> getIdleConnectionKeys() {
		Collection<Object> keys = new HashSet<Object>();
		if (!closed) {
			synchronized (mutex) {
				Set<Object> keySet = idle.keySet();
				for (Object key : keySet) {
					Map<UUID, Connection> idleConnectionsForKey = idle.get(key);
					if (idleConnectionsForKey != null && !idleConnectionsForKey.isEmpty()) {
						keys.add(key);
					}
				}
			}
		}
		return keys;
	}

	/**
	 * Copies each collection before iterating, so the loops stay valid even if closing a
	 * connection calls back into this pool; the calls run on the thread that already holds mutex,
	 * and Java monitors are re-entrant.
	 */
	public void close() {
		synchronized (mutex) {
			Iterable<Map<UUID, Connection>> fetchedValues = new ArrayList<Map<UUID, Connection>>(fetched.values());
			for (Map<UUID, Connection> fetchedValue : fetchedValues) {
				Iterable<Connection> connections = new HashSet<Connection>(fetchedValue.values());
				for (Connection connection : connections) {
					connection.close();
				}
			}
			fetched.clear();
			Iterable<Map<UUID, Connection>> idleValues = new ArrayList<Map<UUID, Connection>>(idle.values());
			for (Map<UUID, Connection> idleValue : idleValues) {
				Iterable<Connection> connections = new HashSet<Connection>(idleValue.values());
				for (Connection connection : connections) {
					// Idle connections are marked fetched before they are closed, the same state
					// that fetched connections are in.
					setConnectionStateToFetched(connection);
					connection.close();
				}
				synchronized (idleValue) {
					// Woken waiters then block on mutex until close() finishes, after which they
					// see closed and return null.
					idleValue.notifyAll();
				}
			}
			idle.clear();
			closed = true;
		}
	}

	/**
	 * Returns the creation info of every connection for the key in either map; an unknown key
	 * leaves empty entries.
	 */
	public Collection<ConnectionCreationInformation> getConnectionInfos(Object key) {
		Collection<ConnectionCreationInformation> connectionInfos = new HashSet<ConnectionCreationInformation>();
		synchronized (mutex) {
			Map<UUID, Connection> fetchedConnections = getFetchedConnections(key);
			for (Map.Entry<UUID, Connection> entry : fetchedConnections.entrySet()) {
				connectionInfos.add(entry.getValue().getConnectionCreationInformation());
			}
			Map<UUID, Connection> idleConnections = getIdleConnections(key);
			for (Map.Entry<UUID, Connection> entry : idleConnections.entrySet()) {
				connectionInfos.add(entry.getValue().getConnectionCreationInformation());
			}
		}
		return connectionInfos;
	}

	/**
	 * Adds the traffic of each connection for the key into the caller's accumulator; each socket's
	 * stats must be an IoStatsImpl.
	 */
	public void addIoStats(IoStatsImpl ioStats, Object key) {
		synchronized (mutex) {
			Map<UUID, Connection> fetchedConnections = getFetchedConnections(key);
			for (Map.Entry<UUID, Connection> entry : fetchedConnections.entrySet()) {
				IoStatsImpl currentIoStats = (IoStatsImpl) entry.getValue().getDataSocket().getIoStats();
				ioStats.add(currentIoStats);
			}
			Map<UUID, Connection> idleConnections = getIdleConnections(key);
			for (Map.Entry<UUID, Connection> entry : idleConnections.entrySet()) {
				IoStatsImpl currentIoStats = (IoStatsImpl) entry.getValue().getDataSocket().getIoStats();
				ioStats.add(currentIoStats);
			}
		}
	}

	/**
	 * Sums four counters over all open connections under mutex, then adds the closed-connection
	 * totals outside it. Example: if open connections wrote 100 bytes and the closed total is 400,
	 * bytesWritten becomes 500.
	 */
	public IoStats getIoStats() {
		long openConnectionBytesWritten = 0, openConnectionbytesWrittenCompressed = 0;
		long openConnectionBytesRead = 0, openConnectionBytesReadCompressed = 0;
		synchronized (mutex) {
			{
				for (Map.Entry<Object, Map<UUID, Connection>> entry : idle.entrySet()) {
					Map<UUID, Connection> value = entry.getValue();
					for (Connection connection : value.values()) {
						openConnectionBytesWritten += connection.getDataSocket().getIoStats().getBytesWritten();
						openConnectionbytesWrittenCompressed += connection.getDataSocket().getIoStats().
							getBytesWrittenCompressed();
						openConnectionBytesRead += connection.getDataSocket().getIoStats().getBytesRead();
						openConnectionBytesReadCompressed += connection.getDataSocket().getIoStats().
							getBytesReadCompressed();
					}
				}
			}
			{
				for (Map.Entry<Object, Map<UUID, Connection>> entry : fetched.entrySet()) {
					Map<UUID, Connection> value = entry.getValue();
					for (Connection connection : value.values()) {
						openConnectionBytesWritten += connection.getDataSocket().getIoStats().getBytesWritten();
						openConnectionbytesWrittenCompressed += connection.getDataSocket().getIoStats().
							getBytesWrittenCompressed();
						openConnectionBytesRead += connection.getDataSocket().getIoStats().getBytesRead();
						openConnectionBytesReadCompressed += connection.getDataSocket().getIoStats().
							getBytesReadCompressed();
					}
				}
			}
		}

		totalIoStats.setBytesWritten(
			openConnectionBytesWritten + getClosedConnectionIoStats().getBytesWritten());
		totalIoStats.setBytesWrittenCompressed(
			openConnectionbytesWrittenCompressed + getClosedConnectionIoStats().getBytesWrittenCompressed());
		totalIoStats.setBytesRead(
			openConnectionBytesRead + getClosedConnectionIoStats().getBytesRead());
		totalIoStats.setBytesReadCompressed(
			openConnectionBytesReadCompressed + getClosedConnectionIoStats().getBytesReadCompressed());
		return totalIoStats;
	}

	/** Returns null if the pool is closed. */
	public Iterator<Connection> iterator() {
		// Holds only key and id pairs from a snapshot of the idle maps, taken under mutex when the
		// iterator is created.
		ConnectionIterator connectionIterator = null;
		if (!closed) {
			connectionIterator = new ConnectionIterator();
		}
		return connectionIterator;
	}

	private Map<UUID, Connection> getIdleConnections(Object key) {
		return getConnections(key, false);
	}

	private Map<UUID, Connection> getFetchedConnections(Object key) {
		return getConnections(key, true);
	}

	/**
	 * Creates and stores an empty map on a miss, so callers never get null.
	 */
	private Map<UUID, Connection> getConnections(Object key, boolean fromFetched) {
		Map<Object, Map<UUID, Connection>> source;
		if (fromFetched) {
			source = fetched;
		}
		else {
			source = idle;
		}

		Map<UUID, Connection> connections = source.get(key);
		if (connections == null) {
			connections = new HashMap<UUID, Connection>();
			source.put(key, connections);
		}

		return connections;
	}

	/**
	 * Uses equals on the values with a linear scan of both maps; the caller must hold mutex.
	 */
	private boolean exists(Connection connection) {
		Map<UUID, Connection> idleConnections = getIdleConnections(
			connection.getConnectionCreationInformation().getConnectionKey());
		Map<UUID, Connection> fetchedConnections = getFetchedConnections(
			connection.getConnectionCreationInformation().getConnectionKey());
		return idleConnections.values().contains(connection) || fetchedConnections.values().contains(connection);
	}

	/** Iterator over the idle connections; each call to #next fetches the connection. */
	private class ConnectionIterator implements Iterator<Connection> {

		// no references to the connections are held - they are indexed just by connection key and id
		private final List<ConnectionIteratorEntry> connectionIteratorEntries =
			new ArrayList<ConnectionIteratorEntry>();
		/**
		 * Index of the next snapshot entry; it advances even when a fetch fails.
		 */
		private int currentIndex;

		private ConnectionIterator() {
			synchronized (mutex) {
				Set<Object> keys = idle.keySet();
				for (Object key : keys) {
					Map<UUID, Connection> connections = idle.get(key);
					Set<UUID> connectionIds = connections.keySet();
					for (UUID connectionId : connectionIds) {
						connectionIteratorEntries.add(new ConnectionIteratorEntry(key, connectionId));
					}
				}
			}
		}

		public boolean hasNext() {
			return currentIndex < connectionIteratorEntries.size();
		}

		/**
		 * Fetches that exact connection with High priority and no wait. It returns null if the
		 * connection has since been fetched or closed, and one it returns stays fetched until its
		 * owner releases it.
		 */
		public Connection next() {
			if (hasNext()) {
				ConnectionIteratorEntry connectionIteratorEntry = connectionIteratorEntries.get(currentIndex);
				currentIndex++;
				return fetch(connectionIteratorEntry.getConnectionKey(), connectionIteratorEntry.getConnectionId(),
					Priority.High, null, -1);
			}
			else {
				throw new NoSuchElementException();
			}
		}

		/**
		 * Removal is not supported.
		 */
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Holds only the key and id, so the snapshot keeps no connection alive.
	 */
	private static class ConnectionIteratorEntry {
		private final Object connectionKey;
		private final UUID connectionId;

		private ConnectionIteratorEntry(Object connectionKey, UUID connectionId) {
			this.connectionKey = connectionKey;
			this.connectionId = connectionId;
		}

		public Object getConnectionKey() {
			return connectionKey;
		}

		public UUID getConnectionId() {
			return connectionId;
		}
	}
}
