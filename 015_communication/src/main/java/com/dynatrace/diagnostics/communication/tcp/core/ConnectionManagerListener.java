/*
 * Callbacks for a connection's lifecycle: creation, release, close, each request and exceptions;
 * only the creation and request callbacks may throw IOException.
 */
package com.dynatrace.diagnostics.communication.tcp.core;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

public interface ConnectionManagerListener {
	
	public void notifyConnectionCreated(Connection connection) throws IOException;
	
	public void notifyConnectionReleased(Connection connection);
	
	public void notifyConnectionClosed(Connection connection);
	
	public void notifyRequest(Connection connection) throws IOException;
	
	public void handleException(Connection connection, Exception exception);
}
