package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.sdk.dashboard.communication.Cancelable;
import com.dynatrace.diagnostics.sdk.io.IoStatsAware;
import com.dynatrace.diagnostics.sdk.io.IoStatsImpl;

import java.io.IOException;
import java.util.Collection;

/**
 * Interface for the methods to handle (add, fetch, release, close) several {@link Connection} objects.
 *
 */
public interface ConnectionAdmin extends ConnectionFactory, Iterable<Connection>, IoStatsAware {

	/**
	 * Adds a new {@link Connection} to the ConnectionAdmin.
	 * 
	 */
	public void add(Connection connection, boolean initialFetch);

	/**
	 * Returns a {@link Connection}, either an already existing idle connection or a newly created one.
	 * 
	 * @param timeout
	 *            duration of the timeout
	 * @return the obtained {@link Connection} or <code>null</code> if it could not be obtained
	 */
	public Connection fetch(Object connectionKey, Priority priority, Cancelable cancelable, long timeout);

	/** releases a given {@link Connection} */
	public void release(Connection connection, boolean updateConnectionStatistics);

	/**
	 * notifies that connection is closed
	 */
	public void notifyClosed(Connection connection, boolean closeSocket, boolean deliberately, String reason, Throwable e);

	/**
	 * adds a {@link ConnectionAdminListener}
	 * 
	 * @param connectionAdminListener
	 */
	public void addConnectionAdminListener(ConnectionAdminListener connectionAdminListener);

	/**
	 * @return the number of connections
	 */
	public int getNrOfConnections();

	/**
	 * @return the number of connections for the given connection key
	 */
	public int getNrOfConnections(Object connectionKey);

	/**
	 * @return the number of idle connections
	 */
	public int getNrOfIdleConnections();

	/**
	 * @return the number of fetched connections
	 */
	public int getNrOfFetchedConnections();

	/**
	 * @return all connection keys
	 */
	public Collection<Object> getConnectionKeys();

	/**
	 * @return all idle connection keys
	 */
	public Collection<Object> getIdleConnectionKeys();

	/* other */

	/**
	 * Closes the connections.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException;

	/**
	 * @return a list of connection infos for the connections of the given connection key
	 */
	public Collection<ConnectionCreationInformation> getConnectionInfos(Object connectionKey);

	/**
	 * Adds the I/O statistics of the given connection key to the given statistics.
	 */
	public void addIoStats(IoStatsImpl ioStats, Object connectionKey);

}
