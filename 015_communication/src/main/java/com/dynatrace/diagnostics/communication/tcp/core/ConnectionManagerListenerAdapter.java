/*
 * Gives every ConnectionManagerListener callback an empty body, including handleException, so by
 * default exceptions passed in are ignored. Subclasses override only the callbacks they care
 * about, and the class is abstract, so it must be subclassed before use.
 */
package com.dynatrace.diagnostics.communication.tcp.core;

import com.dynatrace.diagnostics.communication.tcp.connection.Connection;

import java.io.IOException;

public abstract class ConnectionManagerListenerAdapter implements ConnectionManagerListener {
	
	@Override
	public void notifyConnectionCreated(Connection connection) throws IOException {
	}
	
	@Override
	public void notifyRequest(Connection connection) throws IOException {
	}
	
	@Override
	public void notifyConnectionReleased(Connection connection) {
	}

	@Override
	public void notifyConnectionClosed(Connection connection) {
	}
	
	@Override
	public void handleException(Connection connection, Exception e){
	}
	
}
