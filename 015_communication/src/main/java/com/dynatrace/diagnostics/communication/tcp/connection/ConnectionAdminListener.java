package com.dynatrace.diagnostics.communication.tcp.connection;

/**
 * This listener is able to observe the lifecycle changes of {@link Connection} objects.
 *
 */
public interface ConnectionAdminListener {
	
	/**
	 * Called when a {@link Connection} has been added.
	 */
	public void notifyConnectionAdded(Connection connection);
	
	/**
	 * Called when a {@link Connection} has been fetched.
	 */
	public void notifyConnectionFetched(Connection connection);
	
	/**
	 * Called when a {@link Connection} has been released.
	 */
	public void notifyConnectionReleased(Connection connection);
	
	/**
	 * Called when a {@link Connection} has been closed.
	 */
	public void notifyConnectionClosed(Connection connection);

}
